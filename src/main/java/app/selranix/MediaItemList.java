/*
 * Reads name/value pairs out of a parsed action response. The root node's first child serves as
 * the container, and each of its children becomes a ResourceEntry built from the element name and
 * its text value. Both constructors also set an empty EXT header.
 */
package app.selranix;

import com.baidu.cyberplayer.utils.X;

public class MediaItemList extends ActionBase {
    private XmlElement getItemContainer() {
        XmlElement root = this.getRootNode();
        // With no root, or a root that has no children, the container is null, and getItemList
        // then returns its freshly created result with nothing added.
        if (root != null && root.hasChildren()) {
            root = root.getChild(0);
        } else {
            root = null;
        }

        return root;
    }

    public X getItemList() {
        X list = new X();
        XmlElement container = this.getItemContainer();
        if (container == null) {
            return list;
        }
        int count = container.getChildCount();

        for (int i = 0; i < count; ++i) {
            XmlElement item = container.getChild(i);
            String name = item.getName();
            String value = item.getValue();
            ResourceEntry entry = new ResourceEntry(name, value);
            list.add(entry);
        }

        return list;
    }

    public MediaItemList() {
        this.setHeader("EXT", "");
    }

    public MediaItemList(ServiceContext serviceContext) {
        super(serviceContext);
        this.setHeader("EXT", "");
    }
}
