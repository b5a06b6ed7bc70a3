/*
 * Builds MiPlatform XML documents and writes them to the current Struts2 servlet response. The
 * send overloads wrap their arguments into a dataset-id map and an optional variable map. The
 * two-map send then emits a <params> block from the variables and one <dataset> for each supported
 * value. Each dataset has <colinfo> column declarations followed by <record> rows. Column names
 * and types come from a map's keys or a bean's declared fields via MiTypeMapper, and values are
 * read through PropertyUtils and XML-escaped. Column sizes and the header used by success are read
 * from application properties once, when the class loads.
 */
package jcf.web.ux.miplatform;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jcf.configuration.ApplicationProperty;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;

/**
 * Miplatform XML Generator. <br>
 * getOutputStream()이나 getWriter() 메소드가 출력 스트림 생성. getWriter()를 이용한다. <br>
 * <br>
 * [SAMPLE DATA]
 * <pre>
 * <?xml version="1.0" encoding="euc-kr" ?>
 *  <root> 
 * 		<params>
 * 			<param id='MENU_ID' type='STRING'>DAP</param>
 * 			<param id='HOME' type='STRING'>http://intranet.example</param>
 *  	</params>
 * 		<dataset id="DS_LEFT_MENU">
 * 			<colinfo id="MENU_ID" size="255" type="STRING" />
 * 			<colinfo id="MENU_NAME" size="255" type="STRING" />
 * 			<colinfo id="PARENT_MENU_ID" size="255" type="STRING" />
 * 			<colinfo id="MENU_STEP" size="255" type="STRING" />
 * 			<colinfo id="PRIORITY" size="255" type="STRING" />
 * 			<colinfo id="OPEN_URL" size="255" type="STRING" />
 * 			<colinfo id="REAL_URL" size="255" type="STRING" />
 * 			<colinfo id="USER_ID" size="255" type="STRING" />
 * 			
 * 			<record>
 * 				<MENU_ID>DAP</MENU_ID>
 * 				<MENU_NAME>DAP</MENU_NAME>
 * 				<PARENT_MENU_ID>DAP</PARENT_MENU_ID>
 * 				<MENU_STEP>DAP</MENU_STEP>
 * 				<PRIORITY>DAP</PRIORITY>
 * 				<OPEN_URL>DAP</OPEN_URL>
 * 				<REAL_URL>DAP</REAL_URL>
 * 				<USER_ID>DAP</USER_ID>
 * 			</record>
 * 		</dataset>
 *  </root>
 * </pre>
 * 
 */

public class MiResponse {

	private static Log log = LogFactory.getLog(MiResponse.class);
	/**
	 * Checked and stored by the constructor, but the writing methods in this class obtain the
	 * response from ServletActionContext.getResponse() rather than from this field.
	 */
	private HttpServletResponse response;

	/**
	 * Labels returned by getValueType to choose how a dataset's records are written; they are
	 * compared with equals and are not used to load classes.
	 */
	private static final String JAVA_TYPE_LIST = "java.util.List";
	private static final String JAVA_TYPE_MAP = "java.util.Map";
	private static final String JAVA_TYPE_CUSTOMED_OBJECT = "CUSTOMED_OBJECT";

	/**
	 * Filled once by setXmlParameters during class initialization; success is the only method that
	 * uses them, for the XML declaration and the content type.
	 */
	private static String XML_VERSION;
	private static String XML_CHARSET;
	private static String RESPONSE_CHARSET;
	/**
	 * Column sizes per MiPlatform type, filled by setMiplatformDataSize and returned by
	 * getFieldSize as the colinfo size attribute; each is a string that defaults to "255" when its
	 * property is blank.
	 */
	public static String MI_TYPE_STRING_SIZE;
	public static String MI_TYPE_INT_SIZE;
	public static String MI_TYPE_DECIMAL_SIZE;
	public static String MI_TYPE_DATE_SIZE;
	public static String MI_TYPE_BLOB_SIZE;
	public static String MI_TYPE_URL_SIZE;
	public static String MI_TYPE_LONG_SIZE;
	public static String MI_TYPE_CHAR_SIZE;
	public static String MI_TYPE_CURRENCY_SIZE;
	
	static {
		// Runs once when the class loads, so sizes and header values are set before any instance
		// is created; an exception thrown here fails class initialization and makes MiResponse
		// unusable.
		setXmlParameters();
		setMiplatformDataSize();
	}
	public MiResponse(HttpServletResponse response) {
		// A null response is rejected at construction by wrapping a plain Exception in
		// MiPlatformIntegrationException.
		if (null == response) {
			Exception e = new Exception("Initial parameter is null. MiResponse " +
					"should be intialized with HttpServletResponse");
			throw new MiPlatformIntegrationException(e);
		}
		this.response = response;
	}

	public void send(Object object, String datasetId) {
		// Wraps the single value as a one-entry dataset map so every overload shares the map-based
		// send; a null datasetId becomes a null key, which is later escaped and written as the
		// text "null".
		HashMap<String, Object> datasets = new HashMap<String, Object>();
		datasets.put(datasetId, object);
		send(datasets);
	}

	/**
	 * Picked over the Object overload at compile time when the static type is List; the output is
	 * the same because getValueType classifies the value at run time.
	 */
	public void send(List objectList, String datasetId) {
		HashMap<String, Object> datasets = new HashMap<String, Object>();
		datasets.put(datasetId, objectList);
		send(datasets);
	}
	/**
	 * Same wrapping as above, with the variable map passed through unchanged for the <params>
	 * block.
	 */
	public void send(Object object, String datasetId, HashMap variableMap) {
		HashMap<String, Object> datasets = new HashMap<String, Object>();
		datasets.put(datasetId, object);
		send(datasets, variableMap);
	}

	public void send(List objectList, String datasetId, HashMap variableMap) {
		HashMap<String, Object> datasets = new HashMap<String, Object>();
		datasets.put(datasetId, objectList);
		send(datasets, variableMap);
	}
	
	public void send(HashMap datasetMap) {
		// The cast selects the two-map overload, and the null variable map means no <params>
		// section is written.
		this.send(datasetMap, (HashMap) null);
	}

	public void send(HashMap datasetMap, HashMap variableMap) {
		if (null == datasetMap && log.isDebugEnabled()) {
			log.debug("Given values for Dataset is null");
		}
		if (null == variableMap && log.isDebugEnabled()) {
			log.debug("Given values for Variables is null");
		}

		// time stays 0 when info logging is off; it is only read inside the matching isInfoEnabled
		// check below.
		long time = 0;
		if (log.isInfoEnabled()) {
			time = System.currentTimeMillis();
		}

		StringBuffer responseBody = new StringBuffer();
		// The declaration and the content type set below are fixed to euc-kr here, not taken from
		// XML_VERSION or XML_CHARSET.
		responseBody.append("<?xml version=\"1.0\" encoding=\"euc-kr\" ?>");
		responseBody.append("<root>"); // start point of XML
		
		// Variables are written before datasets; either part may be null and is then left out, so
		// a call with two null maps still writes <root></root> after the declaration.
		String varTag = getVariableXml(variableMap);
		if (null != varTag) {
			responseBody.append(varTag); // append variable tag
		}

		String datasetTag = getDataSetXml(datasetMap);
		if (null != datasetTag) {
			responseBody.append(datasetTag); // append dataset tag
		}

		responseBody.append("</root>");  // end point of XML

		if (log.isDebugEnabled()) {
			log.debug("Generated XML is following :\n" + responseBody.toString());
		}
		if (log.isInfoEnabled()) {
			log.info("XML generating time : " + (System.currentTimeMillis() - time));
		}
		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType("text/xml; charset=euc-kr");
		PrintWriter out = null;
		// The writer is closed in finally even when printing fails, and any failure is rethrown
		// wrapped in MiPlatformIntegrationException.
		try {
			out = response.getWriter();
			out.println(responseBody.toString());
			out.flush();
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug(e.toString());
			}
			throw new MiPlatformIntegrationException(e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Returns null for a null or empty map, and otherwise the concatenated dataset tags, which are
	 * an empty string if every entry is skipped.
	 */
	private String getDataSetXml(HashMap datasetMap) {
		if (null == datasetMap) {
			return null;
		}
		if (datasetMap.size() == 0) {
			return null;
		}

		// HashMap iteration order, not insertion order, decides the order of datasets in the
		// output.
		Iterator datasetIt = datasetMap.keySet().iterator();

		String datasetId = null;
		Object currentObject = null;
		String currentJavaType = null;
		StringBuffer datasetTag = new StringBuffer();

		while (datasetIt.hasNext()) {
			datasetId = (String) datasetIt.next();
			currentObject = datasetMap.get(datasetId);

			if (null == currentObject) {
				if (log.isWarnEnabled()) {
					log.warn(datasetId + " object for dataset is null." +
							" It will be ignored.");
				}
				continue;
			}
			// Strings, numbers, dates, other scalars and Iterables that are not Lists give null
			// here and are skipped with a warning.
			currentJavaType = getValueType(currentObject);

			// Not supported value type returns to here
			if (null == currentJavaType) {
				if (log.isWarnEnabled()) {
					log.warn(datasetId + " object's type for dataset is not supported type." +
							" It will be ignored." +
							"\nSupported Type is List, Map, and Customed Object");
				}
				continue;
			}
			// An empty list, or a list whose first element is null, yields null, and that dataset
			// is dropped entirely without even an empty dataset tag.
			HashMap includedFieldAndMiType = getIncludedFieldAndMiType(currentObject,
					currentJavaType);

			// Not supported field value returns to here
			if (null == includedFieldAndMiType) {
				continue;
			}
			datasetTag.append("<dataset id=\"").append(escapeXmlText(datasetId)).append("\">");
			// The colinfo tags and the record tags both iterate the same unmodified HashMap, so
			// column declarations and record fields appear in the same order.
			this.putColInfoTags(datasetTag, includedFieldAndMiType);

			if (JAVA_TYPE_LIST.equals(currentJavaType)) {
				putRecordTagsforListObject(datasetTag, currentObject, includedFieldAndMiType);

			} else if (JAVA_TYPE_MAP.equals(currentJavaType)) {
				putRecordTagsforMapObject(datasetTag, currentObject, includedFieldAndMiType);

			} else if (JAVA_TYPE_CUSTOMED_OBJECT.equals(currentJavaType)) {
				putRecordTagsforCustomObject(datasetTag, currentObject, includedFieldAndMiType);

			} else {
				// Reached only if getValueType returns a label other than the three above, because
				// null has already been skipped.
				throw new MiPlatformIntegrationException("Check the Dateset object type handling " +
						"method. This exception should\'n be occured.");
			}
			datasetTag.append("</dataset>");
		}
		return datasetTag.toString();
	}

	/**
	 * Columns come from the first element only. A later bean element lacking one of those
	 * properties makes PropertyUtils throw, and the whole send fails with
	 * MiPlatformIntegrationException. A later Map element lacking a key just gives an empty value.
	 */
	private void putRecordTagsforListObject(StringBuffer returnXml, Object datasetObject,
			HashMap includedFieldAndMiType) {
		
		List list = (List) datasetObject;
		int listSize = list.size();
		// Taking the keys once as an array keeps the same column order across all records of this
		// list.
		Object[] fieldArray = includedFieldAndMiType.keySet().toArray();
		String field = null;
		Object currentObject = null;
		for (int i = 0; i < listSize; i++) {
			currentObject = list.get(i);
			// null elements in the list are skipped
			if (null == currentObject) {
				continue;
			}
			returnXml.append("<record>\n");
			for (int j = 0; j < fieldArray.length; j++) {
				field = (String) fieldArray[j];
				returnXml.append("<").append(field).append(">");
				returnXml.append(getObjectFieldValueAsString(currentObject, field));
				returnXml.append("</").append(field).append(">\n");
			}
			returnXml.append("</record>\n");
		}
	}

	private void putRecordTagsforMapObject(StringBuffer returnXml, Object datasetObject,
			HashMap includedFieldAndMiType) {
		// Any Map is accepted. A map dataset is always written as exactly one record.
		Map map = (Map) datasetObject;
		// Each included key becomes one field of the record; values are read again through
		// PropertyUtils, which reads a Map by key.
		Iterator iterator = includedFieldAndMiType.keySet().iterator();
		String field = null;
		returnXml.append("<record>\n");
		while (iterator.hasNext()) {
			field = (String) iterator.next();
			returnXml.append("<").append(field).append(">");
			returnXml.append(this.getObjectFieldValueAsString(map, field));
			returnXml.append("</").append(field).append(">\n");
		}
		returnXml.append("</record>\n");
	}

	/**
	 * Each included declared field is read through its getter, so a field without a readable
	 * getter makes the send fail with a wrapped NoSuchMethodException.
	 */
	private void putRecordTagsforCustomObject(StringBuffer returnXml, Object datasetObject,
			HashMap includedFieldAndMiType) {
		Iterator iterator = includedFieldAndMiType.keySet().iterator();
		String field = null;
		returnXml.append("<record>\n");
		while (iterator.hasNext()) {
			field = (String) iterator.next();
			returnXml.append("<").append(field).append(">");
			returnXml.append(this.getObjectFieldValueAsString(datasetObject, field));
			returnXml.append("</").append(field).append(">\n");
		}
		returnXml.append("</record>\n");
	}

	/**
	 * Maps column names to MiPlatform types, or returns null only for an empty list or a null
	 * first element. A map or bean with no supported members gives an empty map, which still
	 * produces a dataset tag with no colinfo.
	 */
	private HashMap getIncludedFieldAndMiType(Object object, String valueType) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Object tempObject = null;
		if (JAVA_TYPE_MAP.equals(valueType)) {
			hashMap = getIncludedFieldAndMiTypeForHashMap(object);
		} else if (JAVA_TYPE_LIST.equals(valueType)) {
			if (null == object || ((List) object).size() < 1) {
				return null;
			}

			// The column types are taken from the first element only,
			// which is assumed not to be null.
			tempObject = ((List) object).get(0);
			if (null == tempObject) {
				return null;
			}
			// A list of maps takes its columns from the first map's keys, and a list of beans from
			// the first bean's declared fields.
			if (tempObject instanceof Map) {
				hashMap = getIncludedFieldAndMiTypeForHashMap(tempObject);
			} else {
				hashMap = getIncludedFieldAndMiTypeForPojo(tempObject);
			}
		} else if (JAVA_TYPE_CUSTOMED_OBJECT.equals(valueType)) {
			hashMap = getIncludedFieldAndMiTypeForPojo(object);
		} else {
			throw new MiPlatformIntegrationException("Not Supported valueType.");
		}
		return hashMap;
	}

	/**
	 * Example: for a class declaring a private String name and a private static int COUNT, only
	 * name is considered, and it becomes a column if MiTypeMapper returns a type for it.
	 */
	private HashMap getIncludedFieldAndMiTypeForPojo(Object object) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// getDeclaredFields lists only fields declared on the concrete class, not inherited ones;
		// static fields are left out. Each included field also needs a readable getter, because
		// values are read through PropertyUtils.
		Field[] fields = object.getClass().getDeclaredFields();
		String miType = null;
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers())) {
				continue;
			}
			// A null type from MiTypeMapper leaves the field out of the dataset without a warning.
			miType = MiTypeMapper.getMiType(fields[i]);
			if (null != miType) {
				hashMap.put(fields[i].getName(), miType);
			}
		}
		return hashMap;
	}

	/**
	 * Each key is typed from its value in this map; a key whose value is null is declared STRING,
	 * and its record value is later written as an empty string.
	 */
	private HashMap getIncludedFieldAndMiTypeForHashMap(Object object) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Object[] keyArray = ((Map) object).keySet().toArray();
		String miType = null;
		String key = null;
		for (int i = 0; i < keyArray.length; i++) {
			key = String.valueOf(keyArray[i]);
			if (null == ((Map) object).get(key)) {
				if (log.isWarnEnabled()) {
					log.warn(key + " key value in given hashmap is null. " +
							"So The type of this keys is assigned as String");
				}
				miType = "STRING";
			} else {
				miType = MiTypeMapper.getMiType(((Map) object).get(key));
			}
			if (null != miType) {
				hashMap.put((String) keyArray[i], miType);
			}
		}
		return hashMap;
	}

	/**
	 * Returns "" for a null property and the escaped String.valueOf text otherwise. For example, a
	 * java.util.Date is written in its toString form. Reflective failures are wrapped in
	 * MiPlatformIntegrationException.
	 */
	private String getObjectFieldValueAsString(Object object, String fieldName) {
		Object returnValue = null;
		try {
			returnValue = PropertyUtils.getProperty(object, fieldName);
		} catch (IllegalAccessException e) {
			throw new MiPlatformIntegrationException(e);
		} catch (InvocationTargetException e) {
			throw new MiPlatformIntegrationException(e);
		} catch (NoSuchMethodException e) {
			throw new MiPlatformIntegrationException(e);
		}
		if (null == returnValue) {
			return "";
		}
		return escapeXmlText(returnValue);
	}

	/**
	 * Escapes the five XML special characters so text can sit in elements and in single- or
	 * double-quoted attributes, e.g. a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. A null value
	 * becomes the text "null".
	 */
	private static String escapeXmlText(Object value) {
		String text = String.valueOf(value);
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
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
	 * Example: a STRING column NAME with no size property configured is written as <colinfo
	 * id="NAME" size="255" type="STRING" />; the type text is written as given.
	 */
	private void putColInfoTags(StringBuffer returnXml, HashMap fieldTypeMap) {
		String key = null;
		Set keys = fieldTypeMap.keySet(); 
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			key = (String) iter.next();
			returnXml.append("<colinfo id=\"")
					.append(escapeXmlText(key))
					.append("\" size=\"")
					.append(getFieldSize((String) fieldTypeMap.get(key)))
					.append("\" type=\"")
					.append(fieldTypeMap.get(key)).append("\" />\n");
		}
	}

	/**
	 * Any type outside these nine, including null, throws MiPlatformIntegrationException from
	 * inside putColInfoTags, which aborts the whole send.
	 */
	private String getFieldSize(String miPlatformType) {
		if ("STRING".equals(miPlatformType)) {
			return MI_TYPE_STRING_SIZE;
		} else if ("INT".equals(miPlatformType)) {
			return MI_TYPE_INT_SIZE;
		} else if ("DECIMAL".equals(miPlatformType)) {
			return MI_TYPE_DECIMAL_SIZE;
		} else if ("DATE".equals(miPlatformType)) {
			return MI_TYPE_DATE_SIZE;
		} else if ("LONG".equals(miPlatformType)) {
			return MI_TYPE_LONG_SIZE;
		} else if ("CHAR".equals(miPlatformType)) {
			return MI_TYPE_CHAR_SIZE;
		} else if ("BLOB".equals(miPlatformType)) {
			return MI_TYPE_BLOB_SIZE;
		} else if ("URL".equals(miPlatformType)) {
			return MI_TYPE_URL_SIZE;
		} else if ("CURRENCY".equals(miPlatformType)) {
			return MI_TYPE_CURRENCY_SIZE;
		}
		throw new MiPlatformIntegrationException(miPlatformType +
				" type is unsupported.");
	}

	/**
	 * List and Map are tested before the general Iterable and scalar checks, so a List becomes a
	 * list dataset, while any other Iterable, such as a Set, is unsupported.
	 */
	private static String getValueType(Object value) {
		if (null == value) {
			return null;
		}
		if (value instanceof List) {
			return JAVA_TYPE_LIST;
		} else if (value instanceof Map) {
			return JAVA_TYPE_MAP;
		} else if (value instanceof Iterable) {
			return null;
		} else if (isSimpleJavaType(value)) {
			return null;
		}
		return JAVA_TYPE_CUSTOMED_OBJECT;
	}

	/**
	 * Lists the scalar classes that cannot form a dataset; Date here is java.sql.Date, and its
	 * instances also match the java.util.Date test.
	 */
	private static boolean isSimpleJavaType(Object value) {
		if (value instanceof String ||
				value instanceof Character ||
				value instanceof Integer ||
				value instanceof BigInteger ||
				value instanceof Short ||
				value instanceof Long ||
				value instanceof Double ||
				value instanceof Float ||
				value instanceof BigDecimal ||
				value instanceof Date ||
				value instanceof java.util.Date ||
				value instanceof Map ||
				value instanceof Blob ||
				value instanceof Boolean ||
				value instanceof Byte) {
			return true;
		}
		return false;
	}

	/**
	 * Each variable becomes one <param> with its MiTypeMapper type. A null value is written as an
	 * empty STRING param, and a value with no mapped type is skipped with a warning.
	 */
	private static String getVariableXml(HashMap variableMap) {
		StringBuffer returnXml = null;
		String miPlatformType = null;
		Object variableValue = null;
		if (null == variableMap) {
			return null;
		}
		if (variableMap.size() == 0) {
			return null;
		}
		Iterator keys = variableMap.keySet().iterator();

		returnXml = new StringBuffer();
		returnXml.append("<params>");
		String id = null;
		boolean hasVariableTag = false;
		while (keys.hasNext()) {
			// Keys are cast to String, so a variable map with keys of another type fails here with
			// ClassCastException.
			id = (String) keys.next();
			variableValue = variableMap.get(id);
			if (null == variableValue) {
				if (log.isWarnEnabled()) {
					log.warn(id + " property is null, so type will be decided as String.");
				}
				miPlatformType = "STRING";
				variableValue = "";
			} else {
				miPlatformType = MiTypeMapper.getMiType(variableValue);
			}
			if (null == miPlatformType) {
				if (log.isWarnEnabled()) {
					log.warn(id + " property will be ignored because it has unsupported type.");
				}
				continue;
			}
			hasVariableTag = true;
			returnXml.append("<param id='").append(escapeXmlText(id))
					 .append("' type='").append(miPlatformType)
					 .append("'>")
					 .append(escapeXmlText(variableValue))
					 .append("</param>\n");
		}
		returnXml.append("</params>\n");
		// If every entry was skipped, the partly built <params> buffer is discarded and null is
		// returned, so send writes no params section.
		if (hasVariableTag == false) {
			log.warn("Given variablesMap parameter don't make the variable tags. " +
					"Check the propertys\' type.");
			return null;
		}
		return returnXml.toString();
	}
	
	
	/**
	 * Unlike send, the declaration and the response charset come from XML_VERSION, XML_CHARSET and
	 * RESPONSE_CHARSET, which default to 1.0 and UTF-8; ErrorCode is fixed at 0 with type INTEGER.
	 */
	public void success(){
		log.debug("start sucess");
		
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<?xml version=\"").append(XML_VERSION).append("\" encoding=\"")
				 .append(XML_CHARSET).append("\" ?>");
		xmlBuffer.append("<root>");// start point of XML
		xmlBuffer.append("<params>");
		xmlBuffer.append("<param id='ErrorMsg' type='STRING'>SUCCESS</param>");
		xmlBuffer.append("<param id='ErrorCode' type='INTEGER'>0</param>");
		xmlBuffer.append("</params>");
		xmlBuffer.append("</root>");// end point of XML

		if (log.isDebugEnabled()) {
			log.debug("Gernerated xml :\n" + xmlBuffer.toString());
		}

		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType("text/xml; charset=" + RESPONSE_CHARSET);

		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.println(xmlBuffer.toString());
			out.flush();
		} catch (IOException e) {
			// IOException from getWriter is rethrown as an unchecked RuntimeException rather than
			// as MiPlatformIntegrationException.
			throw new RuntimeException(e);
		} finally {
			if (null != out) {
				out.close();
			}
		}
		log.debug("end sucess");
	}
	
	/**
	 * Same shape as success, but with a caller-supplied ErrorMsg that is escaped and with a fixed
	 * euc-kr declaration and content type; a null msg is written as the text "null".
	 */
	public void successWithMsg(String msg){
		log.debug("start sucess");
		
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<?xml version=\"1.0\" encoding=\"euc-kr\" ?>"); // start point of XML
		xmlBuffer.append("<root>");
		xmlBuffer.append("<params>");
		xmlBuffer.append("<param id='ErrorMsg' type='STRING'>" + escapeXmlText(msg) + "</param>");
		xmlBuffer.append("<param id='ErrorCode' type='INTEGER'>0</param>");
		xmlBuffer.append("</params>");
		xmlBuffer.append("</root>");// end point of XML

		if (log.isDebugEnabled()) {
			log.debug("Gernerated xml :\n" + xmlBuffer.toString());
		}

		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType("text/xml; charset=euc-kr");

		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.println(xmlBuffer.toString());
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (null != out) {
				out.close();
			}
		}
		log.debug("end sucess");
	}
	
	/**
	 * Both code and message are escaped before insertion; ErrorCode is declared INTEGER, and the
	 * code text is written as given, with no numeric check.
	 */
	public void successWithCodeMessage(String code, String message){
		log.debug("start sucess");
		
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<?xml version=\"1.0\" encoding=\"euc-kr\" ?>"); // start point of XML
		xmlBuffer.append("<root>");
		xmlBuffer.append("<params>");
		xmlBuffer.append("<param id='ErrorMsg' type='STRING'>" + escapeXmlText(message) + "</param>");
		xmlBuffer.append("<param id='ErrorCode' type='INTEGER'>" + escapeXmlText(code) + "</param>");
		xmlBuffer.append("</params>");
		xmlBuffer.append("</root>");// end point of XML

		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType("text/xml; charset=euc-kr");

		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.println(xmlBuffer.toString());
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (null != out) {
				out.close();
			}
		}
		log.debug("end sucess");
	}
	
	   /**
	    * Writes ErrorMsg and ErrorCode like successWithCodeMessage, but declares ErrorCode with
	    * type STRING instead of INTEGER and logs the generated XML at debug level.
	    */
	   public void error(String code, String message) {
	    	
	    	StringBuffer xmlBuffer = new StringBuffer();
			xmlBuffer.append("<?xml version=\"1.0\" encoding=\"euc-kr\" ?>");  // start point of XML
			xmlBuffer.append("<root>");		
			xmlBuffer.append("<params>");
			xmlBuffer.append("<param id='ErrorMsg' type='STRING'>");
			xmlBuffer.append(escapeXmlText(message));
			xmlBuffer.append("</param>");
			xmlBuffer.append("<param id='ErrorCode' type='STRING'>");
			xmlBuffer.append(escapeXmlText(code));
			xmlBuffer.append("</param>");
			xmlBuffer.append("</params>");
			xmlBuffer.append("</root>");           // end point of XML
			
			if (log.isDebugEnabled()) {
				log.debug("Gernerated xml :\n" + xmlBuffer.toString());
			}
			
			HttpServletResponse response = ServletActionContext.getResponse();
			response.setContentType("text/xml; charset=euc-kr");

			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.println(xmlBuffer.toString());
				out.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				if (null != out) {
					out.close();
				}
			}


	        
	    }
	   
	   /**
	    * StringUtils.isBlank treats null, empty and whitespace-only values alike, so an unset or
	    * blank miplatform.xml.charset gives UTF-8.
	    */
	   private static void setXmlParameters() {
		   String xmlVersion = null;
		   String xmlCharset = null;
		   String responseCharset = null;
		   
			xmlVersion = ApplicationProperty.get("miplatform.xml.version");
			xmlCharset = ApplicationProperty.get("miplatform.xml.charset");
			responseCharset = ApplicationProperty.get("miplatform.response.charset");
			XML_VERSION = StringUtils.isBlank(xmlVersion) ? "1.0" : xmlVersion;
			XML_CHARSET = StringUtils.isBlank(xmlCharset) ? "UTF-8" : xmlCharset;
			RESPONSE_CHARSET =  StringUtils.isBlank(responseCharset) ? "UTF-8" : responseCharset;
			
			if (log.isDebugEnabled()) {
				log.debug("Setting for Miplatform.");
				log.debug("XML_VERSION is set :" + XML_VERSION);
				log.debug("XML_CHARSET is set :" + XML_CHARSET);
				log.debug("RESPONSE_CHARSET is set :" + RESPONSE_CHARSET);
			}
		}
	   
	   /**
	    * Each of the nine size properties falls back to "255" on its own. For example,
	    * miplatform.decimal.size=20 with the others unset gives DECIMAL columns size 20 and all
	    * other columns 255. Values are not checked to be numeric and go into the size attribute
	    * verbatim.
	    */
	   private static void setMiplatformDataSize() {
		   	String tempMi_type_string_size = null;
			String tempMi_type_int_size = null;
			String tempMi_type_decimal_size = null;
			String tempMi_type_date_size = null;
			String tempMi_type_blob_size = null;
			String tempMi_type_url_size = null;
			String tempMi_type_long_size = null;
			String tempMi_type_char_size = null;
			String tempMi_type_currency_size = null;
			tempMi_type_string_size = ApplicationProperty.get("miplatform.string.size");
			tempMi_type_int_size = ApplicationProperty.get("miplatform.int.size");
			tempMi_type_decimal_size = ApplicationProperty.get("miplatform.decimal.size");
			tempMi_type_date_size = ApplicationProperty.get("miplatform.date.size");
			tempMi_type_blob_size = ApplicationProperty.get("miplatform.blob.size");
			tempMi_type_url_size = ApplicationProperty.get("miplatform.url.size");
			tempMi_type_long_size = ApplicationProperty.get("miplatform.long.size");
			tempMi_type_char_size = ApplicationProperty.get("miplatform.char.size");
			tempMi_type_currency_size = ApplicationProperty.get("miplatform.currency.size");
			MI_TYPE_STRING_SIZE =  StringUtils.isBlank(tempMi_type_string_size) ? "255" : tempMi_type_string_size;
			MI_TYPE_INT_SIZE =  StringUtils.isBlank(tempMi_type_int_size) ? "255" : tempMi_type_int_size;
			MI_TYPE_DECIMAL_SIZE =  StringUtils.isBlank(tempMi_type_decimal_size) ? "255" : tempMi_type_decimal_size;
			MI_TYPE_DATE_SIZE =  StringUtils.isBlank(tempMi_type_date_size) ? "255" : tempMi_type_date_size;
			MI_TYPE_BLOB_SIZE =  StringUtils.isBlank(tempMi_type_blob_size) ? "255" : tempMi_type_blob_size;
			MI_TYPE_URL_SIZE =  StringUtils.isBlank(tempMi_type_url_size) ? "255" : tempMi_type_url_size;
			MI_TYPE_LONG_SIZE =  StringUtils.isBlank(tempMi_type_long_size) ? "255" : tempMi_type_long_size;
			MI_TYPE_CHAR_SIZE =  StringUtils.isBlank(tempMi_type_char_size) ? "255" : tempMi_type_char_size;
			MI_TYPE_CURRENCY_SIZE =  StringUtils.isBlank(tempMi_type_currency_size) ? "255" : tempMi_type_currency_size;
			
			
			
			if (log.isDebugEnabled()) {
				log.debug("Setting for Miplatform data size.");
				log.debug("MI_TYPE_STRING_SIZE is set :" + MI_TYPE_STRING_SIZE);
				log.debug("MI_TYPE_INT_SIZE is set :" + MI_TYPE_INT_SIZE);
				log.debug("MI_TYPE_DECIMAL_SIZE is set :" + MI_TYPE_DECIMAL_SIZE);
				log.debug("MI_TYPE_DATE_SIZE is set :" + MI_TYPE_DATE_SIZE);
				log.debug("MI_TYPE_BLOB_SIZE is set :" + MI_TYPE_BLOB_SIZE);
				log.debug("MI_TYPE_URL_SIZE is set :" + MI_TYPE_URL_SIZE);
				log.debug("MI_TYPE_LONG_SIZE is set :" + MI_TYPE_LONG_SIZE);
				log.debug("MI_TYPE_CHAR_SIZE is set :" + MI_TYPE_CHAR_SIZE);
				log.debug("MI_TYPE_CURRENCY_SIZE is set :" + MI_TYPE_CURRENCY_SIZE);
			}
		}

}
