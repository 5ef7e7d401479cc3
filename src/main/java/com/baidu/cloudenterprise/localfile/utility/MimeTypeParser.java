/*
 * Reads an XML resource into a new MimeTypeRegistry. parse stores the pull parser in a field, and
 * parseMimeTypes then walks the events to the end of the document. Each start tag named type
 * becomes one registry entry built from its extension and mimetype attributes. The two methods
 * share the parser and registry fields, so parseMimeTypes needs parse to have set the parser
 * first.
 */
package com.baidu.cloudenterprise.localfile.utility;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * xml解析
 *
 */
public class MimeTypeParser {

    private XmlPullParser parser;
    private MimeTypeRegistry registry;

    public MimeTypeRegistry parse(XmlResourceParser parser) throws IOException, XmlPullParserException{
        this.parser = parser;
        return parseMimeTypes();
    }
    
	/**parseMimeTypes：解析mime格式的文件
	 * 
	 * 到末尾结束循环
	 * 
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	 public MimeTypeRegistry parseMimeTypes() throws IOException, XmlPullParserException {
	        // A fresh registry is created on each call, so entries from an earlier parse are not
	        // carried over.
	        registry = new MimeTypeRegistry();
	        int eventType = parser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT){ 
	            String name = parser.getName();
	            switch (eventType){ 
		            case XmlPullParser.START_DOCUMENT:
		                break;
		            case XmlPullParser.START_TAG:
		                // name is only used here, since getName gives a tag name only on tag
		                // events.
		                if (name.equals("type")) {
		                    readTypeElement();
		                }
		                break;
		            case XmlPullParser.END_TAG:   
		                break;
	            } 
	            eventType = parser.next(); 
	        } 		        
	        return registry;
	}

	 /**
	  * 读取Type元素
	  */
	 private void readTypeElement() {
	        String extension = parser.getAttributeValue(null, "extension");
	        // The mimetype attribute has to be present, because addMimeType lowercases it.
	        String mimetype = parser.getAttributeValue(null, "mimetype");
	        registry.addMimeType(extension, mimetype);
	    }
}
