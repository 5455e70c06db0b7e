/*
 * Builds the root element named DIDL-Lite, carrying the default, dc and upnp namespace
 * declarations that DIDL-Lite metadata uses.
 */
package app.selranix;

public class DidlLiteElement extends XmlElement {
    public DidlLiteElement() {
        this.setName("DIDL-Lite");
        this.setAttribute("xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
        this.setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
        this.setAttribute("xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
    }
}
