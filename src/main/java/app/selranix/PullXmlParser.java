/*
 * Builds an in-memory XmlElement tree from an XML stream with a namespace-aware pull parser. parse
 * creates the parser and hands it to parseDocument, which walks the events. Each start tag makes
 * an element named "prefix:name" with its attributes, attaches it under the current element and
 * makes it current. Text is appended to the current element, and an end tag moves back to its
 * parent. The first element opened is returned as the root, and any exception is wrapped in cl.
 */
package app.selranix;

import com.baidu.cyberplayer.utils.cl;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullXmlParser extends XmlParserBase
{
  @Override
  public XmlElement parse(InputStream p_xmlStream) throws cl
  {
	  
    try
    {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness gives the prefix separately from the name, which lets the name be
        // rebuilt below.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
                
        XmlElement dom = parseDocument(parser, p_xmlStream);
        return dom;
    }
    catch (Exception e)
    {
      throw new cl(e);
    }
    
  }
  
  public XmlElement parseDocument(XmlPullParser parser, InputStream p_xmlStream) throws cl
  {
    try
    {
      XmlElement dom = null;
      XmlElement current = null;
      
      // A null encoding leaves the parser to detect it from the stream.
      parser.setInput(p_xmlStream, null);
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        switch (eventType)
        {
          case XmlPullParser.START_TAG:
            XmlElement element = new XmlElement();
            
            {
              String prefix = parser.getPrefix();
              String name = parser.getName();
              StringBuffer fullName = new StringBuffer();
              // Prefix "soap" with name "Body" gives "soap:Body"; with no prefix the name is just
              // "Body".
              if (null != prefix && prefix.length() > 0)
              {
                fullName.append(prefix);
                fullName.append(":");                
              }
              if (null != name && name.length() > 0)
              {
                fullName.append(name);
              }
              
              element.setName(fullName.toString());
            }
  
            
            // Attributes keep the name the parser reports, with no prefix added as is done for
            // element names.
            for (int i = 0; i < parser.getAttributeCount(); i++)
            {
              String attrName = parser.getAttributeName(i);
              String attrValue = parser.getAttributeValue(i);
              
              element.setAttribute(attrName, attrValue);
            }
            
            // Only the first start tag finds no current element, so it becomes dom.
            if (null != current)
            {
              current.addChild(element);
            }
            
            current = element;
            
            if (null == dom)
            {
              dom = element;
            }
            
            break;
            
          case XmlPullParser.TEXT:
            String text = parser.getText();
            // Text outside any element is dropped; whitespace between tags is kept because nothing
            // filters it.
            if (null != text && null != current)
            {
              current.addText(text);
            }
            break;
           
          case XmlPullParser.END_TAG:
            // Moving back to the parent makes the next start tag attach to the enclosing element.
            current = current.getParent();
            break;
        }
        eventType = parser.next();
      }
      
      // Null when the stream held no element.
      return dom;
    }
    catch (Exception e)
    {
      throw new cl(e);
    }
    
  }

}
