/*
 * Wraps one XML element and reads the text of its "minimum" and "maximum" child elements,
 * returning them as strings without parsing.
 */
package app.selranix;

public class Range {
    private XmlElement node = null;

    public Range(XmlElement node) {
        this.node = node;
    }

    public String getMinimum() {
        return this.getNode().getChildValue("minimum");
    }

    public XmlElement getNode() {
        return this.node;
    }

    public String getMaximum() {
        return this.getNode().getChildValue("maximum");
    }
}
