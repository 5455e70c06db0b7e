/*
 * Holds the XML nodes of a DIDL-Lite document and turns them into text. writeXml prints the XML
 * declaration, opens a root element whose name and namespace attributes come from a fresh
 * DidlLiteElement, prints each node from index 0 to getCount()-1 at indent level 1, then closes
 * the root. toString runs writeXml into an in-memory UTF-8 buffer.
 */
package app.selranix;

import com.baidu.cyberplayer.utils.bl;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class DidlDocument {

    private bl items = new bl();

    public int getCount() {
        return this.items.size();
    }

    public XmlNode getItem(int index) {
        return this.items.a(index);
    }


    public void writeXml(PrintWriter printWriter) {
        printWriter.print("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        DidlLiteElement root = new DidlLiteElement();
        String name = root.getName();
        printWriter.print("<" + name);
        root.printAttributes(printWriter);
        printWriter.println(">");
        int count = this.getCount();

        for (int i = 0; i < count; ++i) {
            XmlNode item = this.getItem(i);
            item.print(printWriter, 1, false);
        }

        printWriter.println("</" + name + ">");
    }

    public void setItem(XmlNode item) {
        // Clearing first makes this a replacement rather than an append: after two calls the
        // document holds only the second node.
        this.items.clear();
        this.items.add(item);
    }

    @Override
    public String toString() {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(output, "UTF-8");
            PrintWriter printWriter = new PrintWriter(writer);
            this.writeXml(printWriter);
            // The flush pushes text still buffered in the PrintWriter and its encoder into the
            // byte stream; without it the returned string could be empty or cut short.
            printWriter.flush();
            return output.toString();
        } catch (UnsupportedEncodingException e) {
            // On an unsupported encoding the error is logged and an empty string comes back
            // instead of an exception.
            ErrorLog.log(e);
            return "";
        }
    }
}
