package jcf.web.ux.trustform;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Wraps one request and only reads its parameters.
 */
public class TrustRequest {

    private HttpServletRequest request ;

    public TrustRequest(HttpServletRequest request) {
                this.request = request;
    }

   /**
    * Make a map using transaction data being sent.
    *
    * @return Transaction data with Map type
    */
    @SuppressWarnings("unchecked")
    public Map getParamMap() {
        // getParameter returns the first value of a name, so any further values of a multi-valued
        // parameter are dropped.
        Map map = new HashMap();
        Enumeration params = request.getParameterNames();
        String param = null;
        while(params.hasMoreElements()){
            param = (String)params.nextElement();
            map.put(param, getParamValue(request,param));
        }
        return map;

    }

    /**
     * Make a VO with  transaction data being sent.
     *
     * @param classObj target class
     * @return Transaction data with Object type
     */
    @SuppressWarnings("unchecked")
    public Object getObject(Class classObj) {
        Object object = null;
        Field[] fields = null;
        String fieldName = null;
        String value = null;
        String valueType = null;
        String methodname = null;
        try{
            // Needs an accessible no-arg constructor. Only instance fields declared on classObj
            // itself are filled, not static or inherited ones.
            object = classObj.newInstance();
            fields = object.getClass().getDeclaredFields();

            for(int i = 0 ; i < fields.length ; i++) {
                if(Modifier.isStatic(fields[i].getModifiers()))
                    continue;
                fieldName = fields[i].getName();
                value = getParamValue(request,fieldName);
                valueType = fields[i].getType().getName();
                methodname = getMethodName(fieldName,"set") ;

                // Every declared field must be a String with a public setX(String). Any other type
                // throws TrustIntegrationException, which is not caught here.
                if ("java.lang.String".equals(valueType))
                    object.getClass().getMethod(methodname, String.class).invoke(object, value);
                else
                    throw new TrustIntegrationException("Type can't be handled.");
            }
        } catch(InvocationTargetException ite) {
            // Reflection errors are rethrown, so no partly filled or null object is returned.
            throw new TrustIntegrationException(ite);
        } catch(NoSuchMethodException nsme) {
            throw new TrustIntegrationException(nsme);
        } catch(InstantiationException  ie) {
            throw new TrustIntegrationException(ie);
        } catch(IllegalAccessException iae) {
            throw new TrustIntegrationException(iae);
        }
        return object;
    }

    /**
    * Make method names
    *
    * @param paramName
    * @param flag distinguish between get and set
    *
    * @return methodName
    */
    private String getMethodName( String paramName,String flag) {
        // Only the first character is upper-cased, e.g. "userId" with "set" gives "setUserId".
        // paramName must be non-empty or substring throws.
        return flag + paramName.toUpperCase().substring(0, 1) + paramName.substring(1);
    }

   /**
    * Return the value of transaction data.
    *
    * @param request HttpServletRequest
    * @param paramName
    * @return paramValue
    */
    private String getParamValue( HttpServletRequest request, String paramName) {
        // A missing parameter becomes "", so setters never receive null.
        return (request.getParameter(paramName)==null) ? (""):(request.getParameter(paramName));
    }
}
