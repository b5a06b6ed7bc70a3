/*
 * Turns a Java type into a type label by matching its fully qualified or primitive name, ignoring
 * case, against fixed groups of names in decideMiTypeAboutJavaType. The two getMiType overloads
 * differ only in where that name comes from: a reflected field's declared type or an object's
 * runtime class. A matched name yields STRING, INT, DECIMAL, DATE or null, and any other name
 * throws MiPlatformIntegrationException.
 */
package jcf.web.ux.miplatform;

import java.lang.reflect.Field;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maps a Java type name to one of the MI_TYPE_ strings below. Matching ignores case.
 */
public class MiTypeMapper {

    private static Log log = LogFactory.getLog(MiTypeMapper.class);

    public final static Class  JAVA_TYPE_STRING  = String.class;

    public final static String MI_TYPE_STRING   = "STRING";
    public final static String MI_TYPE_INT      = "INT";
    public final static String MI_TYPE_DECIMAL  = "DECIMAL";
    public final static String MI_TYPE_DATE     = "DATE";
    public final static String MI_TYPE_BLOB     = "BLOB";



    public final static String MI_TYPE_URL      = "URL";
    public final static String MI_TYPE_LONG     = "LONG";
    public final static String MI_TYPE_CHAR     = "CHAR";
    public final static String MI_TYPE_CURRENCY = "CURRENCY";


    /**
     * The declared type is used, so a primitive field gives a name such as "int", and a field
     * declared as Map matches the java.util.Map case.
     */
    public static String getMiType(Field field) {
        return MiTypeMapper.decideMiTypeAboutJavaType(field.getType().getName());
    }

    /**
     * The runtime class is used, so primitives arrive boxed, and an implementation class such as
     * java.util.HashMap matches no group and throws. A null obj throws NullPointerException.
     */
    public static String getMiType(Object obj) {
        return MiTypeMapper.decideMiTypeAboutJavaType(obj.getClass().getName());
    }

    private static String decideMiTypeAboutJavaType(String type) {
        // Every branch below either replaces this default or throws, so the method never returns
        // an empty string.
        String miType = "";

        if( "java.lang.String".equalsIgnoreCase(type) ||
                "java.lang.Character".equalsIgnoreCase(type) ||
                "char".equalsIgnoreCase(type) ||
                "java.lang.Boolean".equalsIgnoreCase(type) ||
                "boolean".equalsIgnoreCase(type)                   ) {
            miType = MI_TYPE_STRING;
        }
        else if("java.lang.Integer".equalsIgnoreCase(type) ||
                "int".equalsIgnoreCase(type)||
                "java.math.BigInteger".equalsIgnoreCase(type) ||
                "java.lang.Short".equalsIgnoreCase(type) ||
                "short".equalsIgnoreCase(type) ||
                "java.lang.Long".equalsIgnoreCase(type) ||
                "long".equalsIgnoreCase(type)) {
            // Short, BigInteger and Long all share the INT label here.
            miType = MI_TYPE_INT;

        }
        else if("java.lang.Double".equalsIgnoreCase(type)||
                "double".equalsIgnoreCase(type)||
                "java.lang.Float".equalsIgnoreCase(type)||
                "float".equalsIgnoreCase(type)||
                "java.math.BigDecimal".equalsIgnoreCase(type)){
            miType = MiTypeMapper.MI_TYPE_DECIMAL;

        }else if( "java.sql.Date".equalsIgnoreCase(type) ||
                "java.util.Date".equalsIgnoreCase(type)) {

            // Matching is by exact name, so a subclass such as java.sql.Timestamp falls through to
            // the exception.
            miType = MiTypeMapper.MI_TYPE_DATE;
        }
        else if( "java.sql.Blob".equalsIgnoreCase(type) ) {
            // Blob, byte and Map names give null instead of a label, which callers must handle.
            miType = null;
        }
        else if( "java.lang.Byte".equalsIgnoreCase(type) ||
                "byte".equalsIgnoreCase(type)){
            miType = null;
        }
        else if( "java.util.Map".equalsIgnoreCase(type)) {
            miType = null;
        }
        else {
            throw new MiPlatformIntegrationException("Unhandled java type is found. Plean check the method logic.");
        }
        return miType;
    }

}
