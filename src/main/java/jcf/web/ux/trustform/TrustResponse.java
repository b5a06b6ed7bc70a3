/*
 * Serializes a map of response data to XML and writes it to the servlet response. send dispatches
 * each top-level value by type: a Map becomes an element of its String entries, a List becomes an
 * element of item children, and any other object becomes an element of its String bean properties
 * read through getters. Every fragment is built by getPartXML, which wraps text in a tag named by
 * the key as given; only values pass through escapeXml. send then wraps everything in root and
 * resData, writes it as UTF-8 XML and closes the writer.
 */
package jcf.web.ux.trustform;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;

public class TrustResponse {

    HttpServletResponse response;

   /**
    * Constructor
    * @param response
    */
    public TrustResponse(HttpServletResponse response) {
        this.response = response;
    }

   /**
    * 전달받은 data를 XML 형태로 전환하고 response를 통해 출력한다.
    *
    * @param data map -> data setting, List -> list xml(ex. <resData><list>...</list></resData>)
    * @throws TrustIntegrationException
    */
    public void send(Map data) {

        // A null map is rejected before anything is written, while an empty map still produces
        // <root><resData></resData></root>.
        if(data == null){
            throw new TrustIntegrationException( "Given param is null" );
        }
        Iterator iterator = data.keySet().iterator();
        String key = null;
        Object obj = null;
        StringBuffer inputXml = new StringBuffer("");
        // Top-level elements come out in the map's own iteration order.
        while(iterator.hasNext()) {

            key = (String)iterator.next();
            obj = data.get(key);

            if(obj instanceof java.util.Map) {
                inputXml.append(getMapXml((Map)obj, key));
            } else if(obj instanceof java.util.List) {
                inputXml.append(getListXml((List)obj, key));
            } else {
                // A null value also lands here and makes getValueObjectXml throw, so the whole
                // call fails.
                inputXml.append(getValueObjectXml(obj, key));
            }
        }
        // Example: key "user" with map {id="a&b"} gives
        // <root><resData><user><id>a&amp;b</id></user></resData></root>.
        StringBuffer result = getResultXML(inputXml.toString());
        // The content type is set before getWriter so that the UTF-8 charset governs the writer's
        // encoding.
        response.setContentType("text/xml; charset=UTF-8");
        PrintWriter out = null;
        try {
            out = response.getWriter();
        } catch( java.io.IOException e ) {
            e.printStackTrace();
            throw new TrustIntegrationException(e);
        }
        out.print(result.toString());
        // Closing the writer commits the response, so send must be the last output written to it.
        out.close();
    }

    /**
     * Reads each declared instance field through its getter. Each property must be a String or
     * null, or the cast throws ClassCastException. Null, or a field that can't be read, is written
     * as an empty element.
     */
    private StringBuffer getValueObjectXml( Object obj , String key) {
        StringBuffer valueObjectXML = new StringBuffer();
        Field[] fields = null;
        String fieldName = null;
        String value = null;
        String result = null;

        if(obj == null){
            throw new TrustIntegrationException( "Given param is null" );
        }
        // Inherited fields are not included, because getDeclaredFields covers only the object's
        // own class.
        fields = obj.getClass().getDeclaredFields();
        for(int i = 0 ; i < fields.length ; i++) {
            if(Modifier.isStatic(fields[i].getModifiers()))
                continue;
            fieldName = fields[i].getName();
            value = null;
            // A failure only prints a stack trace, and the loop goes on with the remaining fields.
            try{
                value = (String)PropertyUtils.getProperty(obj, fieldName);
            }catch( IllegalAccessException ite ){
                ite.printStackTrace();
            }
            catch( InvocationTargetException ite ){
                ite.printStackTrace();
            }catch( NoSuchMethodException nsm ){
                nsm.printStackTrace();
            }
            if(value == null)
                value = "";
            valueObjectXML.append(getPartXML(fieldName,escapeXml(value)));
        }
        // Example: a bean with fields id="a" and name=null under key "user" gives
        // <user><id>a</id><name></name></user>.
        result = getPartXML(key,valueObjectXML.toString());
        // The buffer is cleared and refilled with the wrapped text, so the caller receives one
        // StringBuffer holding the complete element.
        valueObjectXML.setLength(0);
        valueObjectXML.append(result);
        return valueObjectXML;
    }

    private StringBuffer getListXml( List list, String key) {
        StringBuffer listXML = new StringBuffer();
        String result = null;
        if(list == null){
            throw new TrustIntegrationException( "Given param is null" );
        }
        Object obj = null;
        // Each element is written as an item element through getValueObjectXml, so a null element
        // throws and an empty list gives just <key></key>.
        for(int i = 0 ; i < list.size() ; i++){
            obj = list.get(i);
            listXML.append(getValueObjectXml(obj, "item"));
        }
        result = getPartXML(key,listXML.toString());
        listXML.setLength(0);
        listXML.append(result);
        return listXML;
    }

    private StringBuffer getMapXml( Map paramMap, String key ) {
        StringBuffer xml = new StringBuffer();
        String value = null;
        String result = null;
        if(paramMap == null){
            throw new TrustIntegrationException( "Given param is null" );
        }
        String mKey = null;
        Set keys = paramMap.keySet();
        for(Iterator i = keys.iterator(); i.hasNext();){
            // Keys must be Strings to pass this cast, and they become tag names unchanged.
            mKey = (String)i.next();
            // Map values must be Strings, or the cast throws. Null is written as an empty element.
            value = (String)paramMap.get(mKey);
            if(value == null)
                value = "";
            xml.append(getPartXML(mKey,escapeXml(value)));
        }
        result = getPartXML(key,xml.toString());
        xml.setLength(0);
        xml.append(result);
        return xml;
    }

    private StringBuffer getResultXML( String value) {
        StringBuffer result = new StringBuffer();
        result.append("<root><resData>");
        result.append(value);
        result.append("</resData></root>");
        return result;
    }


    /**
     * Replaces the five XML special characters with entities, so "x<'y'" becomes
     * "x&lt;&apos;y&apos;". Null is returned as null, though every caller replaces null with an
     * empty string first.
     */
    private String escapeXml( String text ) {
        if(text == null)
            return null;
        StringBuffer escaped = new StringBuffer(text.length());
        for(int i = 0 ; i < text.length() ; i++) {
            char c = text.charAt(i);
            switch(c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * The key goes in as the tag name unescaped, so it must already be a valid XML name. The value
     * is inserted as given, so callers escape it first.
     */
    private String getPartXML( String key, String value) {
        StringBuffer xml = new StringBuffer();
        xml.append( "<" + key + ">" );
        xml.append( value );
        xml.append( "</" + key + ">" );
        return xml.toString();
    }
}
