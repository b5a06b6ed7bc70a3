package jcf.web.ux.miplatform;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.PlatformData;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.Variant;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jcf.configuration.ApplicationProperty;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MiPlatform으로 부터 받은 요청처리
 *
 * MiRequest는 PlatformRequest의 receiveData()를 이용하여 MIPlatform에서 생성된 PlatformData를 받는다.
 * PlatformData의 getVariableList()는 <Variable> 로 사용된 문자열 형태의 단일 값을 받으며,
 * getDataset()은 <Dataset> 으로 사용된 레이블에 해당하는 Dataset 객체의 정보를 받는다.
 * MIPlatform에서 정의된 레이블 단위로 컬럼을 구성한 객체를 파라미터 추출형 클래스(ValueObject 등)의 객체로 생성(추출)한다.
 */
public class MiRequest {
    /**
     * MiPlatform 요청 charset 설정 키
     */
    public static final String MIREQUEST_CHARSET = "miplatform.request.charset";
    private static Log log = LogFactory.getLog(MiRequest.class);

    /**
     * Shared by every MiRequest. It is set once when the class loads and can be replaced through
     * the static setter, which affects only requests built afterwards.
     */
    private static String miplatform_request_charset = null;

    private PlatformData platformData;

    static {
        // 요청 데이터를 읽을 때 사용할 CharSet을 설정한다.
        String configuredCharset = ApplicationProperty.get(MIREQUEST_CHARSET);
        if (null == configuredCharset) {
            // Only a missing property (null) triggers the utf-8 default. Any other value is used
            // unchanged.
            miplatform_request_charset = "utf-8";
            if (log.isDebugEnabled()) {
                log.debug(MIREQUEST_CHARSET
                        + " is not found in app.properties file. Miplatform response's charset will be utf-8.");
            }
        } else {
            miplatform_request_charset = configuredCharset;
            if (log.isDebugEnabled()) {
                log.debug("Miplatform response's charset is " + configuredCharset);
            }
        }
    }

    /**
     * MIPlatform으로부터 받은 요청에 대한 기본 생성자
     *
     * @param request MIPlatform으로부터 받은 요청객체(HttpServletRequest)
     */
    public MiRequest(final HttpServletRequest request) {
        // Checked here so a null request fails with a MiPlatformIntegrationException carrying a
        // clear message.
        if (request == null) {
            throw new MiPlatformIntegrationException("Request should not be null.");
        }
        PlatformRequest platformRequest;
        try {

            // The class-wide charset decides how the request body is decoded.
            platformRequest = new PlatformRequest(request, miplatform_request_charset);

            // An IOException while reading the body is rethrown unchecked, so construction either
            // finishes parsing or fails.
            platformRequest.receiveData();
        } catch (IOException ex) {
            throw new MiPlatformIntegrationException(ex);
        }
        // platformData may still be null here. getVariable and getVariables check for that and
        // throw, so the null surfaces on first use.
        platformData = platformRequest.getPlatformData();

        if (log.isDebugEnabled()) {
            if (null == platformData) {
                log.debug("Received platformData of Miplatform is null");
            } else {
                log.debug(platformRequest.getPlatformData().toString());
            }
        }
    }

    /**
     * Miplatform에 정의된 variable을 추출한다.
     *
     * @param name 추출할 variable 이름
     * @return variable의 값
     */
    @SuppressWarnings("unchecked")
    public String getVariable(final String name) {
        // A missing platformData is an error, while a missing variable list yields null below.
        if (platformData == null) {
            throw new MiPlatformIntegrationException(
                    "platformData is not initialized properly in MiRequest. MiRequest may not be initialized properly.");
        }
        VariableList variableList = platformData.getVariableList();
        // When the list exists its lookup result is returned as is, so the debug message below
        // runs only when there is no list at all.
        if (variableList != null) {
            return variableList.getValueAsString(name);
        }
        if (log.isDebugEnabled()) {
            log.debug("There is no variable mached to name : " + name);
        }
        return null;
    }

    /**
     * Miplatform에 정의된 variable들을 추출한다.
     *
     * @return variable에 대한 Name-Value Map
     */
    @SuppressWarnings("unchecked")
    public HashMap getVariables() {
        if (platformData == null) {
            throw new MiPlatformIntegrationException(
                    "platformData is not initialized properly in MiRequest. MiRequest may not be initialized properly.");
        }
        VariableList variableList = platformData.getVariableList();
        // Stays null, not empty, when there is no variable list, so callers must check for null.
        HashMap map = null;
        if (variableList != null) {
            map = new HashMap();
            if (log.isDebugEnabled()) {
                log.debug("variableList's size is " + variableList.size());
            }
            Map variableMap = variableList.getVariableMap();
            String name = null;
            for (Iterator iter = variableMap.keySet().iterator(); iter.hasNext();) {
                name = (String) iter.next();
                // Values are stored as the Variant's string form, whatever type the client sent.
                map.put(name, ((Variant) variableMap.get(name)).getString());
            }
        }
        return map;
    }

    /**
     * MIPlatform 레이블에 해당하는 Dataset 객체의 컬럼 정보를 담은 파라미터 추출형 클래스의 객체를 생성한다.
     * 파라미터 추출형 클래스내의 각 Field에 대한 setter 메소드가 최소한으로 추가되어 있어야 한다.
     *
     * @param valueObjectClassName 추출된 Dataset 객체의 컬럼정보를 담을 파라미터 추출형 클래스
     * @param name MIPlatform 레이블 이름
     * @return 파라미터 추출형 클래스 객체
     */
    public Object extractObject(final String valueObjectClassName, final String name) {
        Dataset dataset = platformData.getDataset(name);
        if (dataset == null) {
            if (log.isDebugEnabled()) {
                log.debug("There is no dataset matched given datasetName : " + name);
            }
            // No dataset of that name yields null rather than an exception.
            return null;
        }
        // 객체 매핑.
        Class valueObjectClass;
        try {
            if (log.isDebugEnabled()) {
                log.debug("ValueObject Class : " + valueObjectClassName);
            }
            // An unknown class name becomes a MiPlatformIntegrationException.
            valueObjectClass = Class.forName(valueObjectClassName);
        } catch (ClassNotFoundException e) {
            throw new MiPlatformIntegrationException(e);
        }

        Object valueObject = null;

        // Only row 0 is mapped. Extra rows are logged and ignored, and deleted rows are not read
        // at all.
        if (dataset.getRowCount() > 1) {
            log.warn("\ufffd\u0634\ufffd Dataset\ufffd\ufffd \ufffd\ufffd \ufffd\u033b\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u037c\ufffd\ufffd\ufffd x\ufffd\ufffd\ufffd\u0574\u03f4\ufffd. \ufffd\u0634\ufffd \ufffd\ufffd\ufffd\ufffd a\ufffd\ufffd \ufffd\ufffd\ufffd.");
        }
        // An empty dataset gives null, the same result as a missing one, so callers cannot tell
        // the two apart.
        if (dataset.getRowCount() == 0) {
            return null;
        }
        // 단 하나의 객체만을 만들어야 하므로 dataset 루프를 돌리지 않는다.
        try {
            // The class needs an accessible no-argument constructor. Otherwise the reflection
            // error is wrapped and thrown.
            valueObject = valueObjectClass.newInstance();
            if (log.isDebugEnabled()) {
                log.debug("\ufffd\ufffd\ufffd ValueObject : " + valueObject);
            }
        } catch (InstantiationException e) {
            throw new MiPlatformIntegrationException(e);
        } catch (IllegalAccessException e) {
            throw new MiPlatformIntegrationException(e);
        }

        // Map types receive one entry per dataset column. Other classes are filled per declared
        // field, so there the class, not the dataset, decides what is read.
        if (Map.class.isAssignableFrom(valueObjectClass)) {
            // Map.class가 매핑될 때는 key 값은 칼럼이름 값은 칼럼의 값으로 매핑된다.
            createInsertUpdateMap(dataset, 0, valueObject);
        } else {
            // getDeclaredFields covers only fields declared on this class; static ones are skipped
            // and inherited ones excluded. Every other field needs a matching public setter, or
            // NoSuchMethodException is wrapped and thrown.
            createInsertUpdateObject(
                    dataset, valueObjectClass.getDeclaredFields(), 0, valueObject);
        }
        return valueObject;
    }

    /**
     * MIPlatform 레이블에 해당하는 Dataset 객체의 컬럼 정보를 List로 담아 리턴한다.
     * List 아이템으로 사용될 전달 객체는 일련의 setter 정보에 의존한다. 또한 setter 메소드 명은 dataset에서 사용된 column명과
     * 같아야 한다.
     * @param valueObjectClassName Dataset 아이템으로 사용될 클래스명
     * @param name MIPlatform 레이블 이름
     * @return 파라미터 추출형 클래스 객체의 List
     */
    public List extractObjectList(final String valueObjectClassName, final String name) {
        Dataset dataset = platformData.getDataset(name);

        if (dataset == null) {
            if (log.isDebugEnabled()) {
                log.debug("There is no dataset matched given datasetName : " + name);
            }
            return null;
        }

        long beginTime = System.currentTimeMillis();

        // 넘어온 정보를 객체로 매핑한다.
        Class valueObjectClass;
        try {
            if (log.isDebugEnabled()) {
                log.debug("ValueObject Class : " + valueObjectClassName);
            }
            valueObjectClass = Class.forName(valueObjectClassName);
        } catch (ClassNotFoundException e) {
            throw new MiPlatformIntegrationException(e);
        }

        List retList = new LinkedList();
        Object valueObject = null;

        Field[] fields = null;
        if (!Map.class.isAssignableFrom(valueObjectClass)) {
            // Fields are looked up once and reused for every row. Map targets leave fields null
            // because they are filled from the dataset's columns instead.
            fields = valueObjectClass.getDeclaredFields();
        }

        // Result order is every current row in dataset order, then every deleted row: 3 rows plus
        // 2 deleted give a list of 5, where indices 3 and 4 are the deleted ones. For value
        // objects a RowStatus field, and for maps a RowStatus column, marks deleted rows with
        // "delete".
        for (int i = 0; i < dataset.getRowCount(); i++) {
            try {
                // A fresh instance per row, so rows never share state.
                valueObject = valueObjectClass.newInstance();
                if (log.isDebugEnabled()) {
                    log.debug("\ufffd\ufffd\ufffd ValueObject : " + valueObject);
                }
            } catch (InstantiationException e) {
                throw new MiPlatformIntegrationException(e);
            } catch (IllegalAccessException e) {
                throw new MiPlatformIntegrationException(e);
            }

            if (Map.class.isAssignableFrom(valueObjectClass)) {
                // Map.class가 매핑될 때는 key 값은 칼럼이름 값은 칼럼의 값으로 매핑된다.
                createInsertUpdateMap(dataset, i, valueObject);
            } else {
                createInsertUpdateObject(dataset, fields, i, valueObject);
            }
            retList.add(valueObject);
        }
        // 삭제된 레코드를 처리한다.
        int dataCnt = dataset.getDeleteRowCount();

        // Deleted rows are addressed by their own index, running from 0 to getDeleteRowCount() -
        // 1.
        for (int i = 0; i < dataCnt; i++) {
            try {
                valueObject = valueObjectClass.newInstance();
                if (log.isDebugEnabled()) {
                    log.debug("\ufffd\ufffd\ufffd ValueObject : " + valueObject);
                }
            } catch (InstantiationException e) {
                throw new MiPlatformIntegrationException(e);
            } catch (IllegalAccessException e) {
                throw new MiPlatformIntegrationException(e);
            }

            if (Map.class.isAssignableFrom(valueObjectClass)) {
                // Map.class가 매핑될 때는 key 값은 칼럼이름 값은 칼럼의 값으로 매핑된다.
                createDeleteMap(dataset, valueObject, i);
            } else {
                // fields is non-null here because this branch runs only for classes that are not
                // Maps.
                createDeleteObject(dataset, fields, valueObject, i);
            }

            retList.add(valueObject);
        }

        long finishTime = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            log.debug("extractObjectList" + " " + " Execution time: " + (finishTime - beginTime) + " ms.");
        }
        return retList;
    }

    /**
    * 삭제된 레코드의 값을 파라미터 추출형 클래스의 Field에 바인딩하고 RowStatus를 delete로 설정한다.
    *
    * @param dataset Dataset 객체
    * @param fields 파라미터 추출형 클래스의 Field 목록
    * @param valueObject 값을 담을 객체
    * @param rowIndex 삭제된 레코드의 인덱스
    */
    private void createDeleteObject(final Dataset dataset, final Field[] fields, final Object valueObject,
            final int rowIndex) {
        if (dataset == null) {
            throw new MiPlatformIntegrationException("datasset should not be null.");
        }
        if (fields == null) {
            throw new MiPlatformIntegrationException("fields should not be null.");
        }
        if (valueObject == null) {
            throw new MiPlatformIntegrationException("valueObj should not be null.");
        }

        Field currentField = null;

        String fieldName = null;
        Class fieldClasz = null;
        try {
            for (int i = 0; i < fields.length; i++) {
                currentField = fields[i];
                if (Modifier.isStatic(currentField.getModifiers())) {
                    continue;
                }
                fieldName = currentField.getName();
                fieldClasz = currentField.getType();
                if (log.isDebugEnabled()) {
                    log.debug("parsing field :" + currentField.getType().getName());
                }
                // A field named RowStatus, matched case-insensitively, is always set to "delete"
                // and never read from the dataset. Its setter name is built from the field's own
                // spelling.
                if ("RowStatus".equalsIgnoreCase(fieldName)) {
                    setPropertyToObject(valueObject, fieldName, "delete", String.class);
                } else {
                    // Dataset Record에서 추출된 값을 파라미터 추출형 클래스의 Field에 바인딩한다.
                    setDeleteValueFromDataSet(dataset, valueObject, rowIndex, fieldClasz, fieldName);
                }
            }
        } catch (Exception e) {
            // When a field has been reached, the message names the one being handled at the time
            // of failure.
            if (currentField == null) {
                throw new MiPlatformIntegrationException(e);
            } else {
                throw new MiPlatformIntegrationException("Error occured while manipulating following field :"
                        + currentField.getName(), e);
            }
        }
    }

    /**
    * 삭제된 레코드의 각 컬럼값을 Map에 저장한다.
    *
    * @param dataset Dataset 객체
    * @param valueObject 값을 담을 Map
    * @param rowIndex 삭제된 레코드의 인덱스
    */
    private void createDeleteMap(final Dataset dataset, final Object valueObject, final int rowIndex) {
        if (dataset == null) {
            throw new MiPlatformIntegrationException("datasset should not be null.");
        }

        if (valueObject == null) {
            throw new MiPlatformIntegrationException("valueObj should not be null.");
        }

        int columnCnt = dataset.getColumnCount();

        String currentColumnName = null;
        try {
            for (int i = 0; i < columnCnt; i++) {
                currentColumnName = dataset.getColumnID(i);

                // As for objects, a RowStatus column is set to "delete" instead of being read.
                if ("RowStatus".equalsIgnoreCase(currentColumnName)) {
                    setPropertyToObject(valueObject, currentColumnName, "delete", String.class);
                } else {
                    // Each column's declared MIPlatform type picks the conversion, so one
                    // unsupported column type fails the whole row.
                    setDeleteValueFromDataSet(dataset, valueObject, rowIndex,
                            mapMiColumnTypeToJavaClass(dataset.getColumnInfo(i).getColumnTypeStr()), currentColumnName);
                }

            }
        } catch (Exception e) {
            if (currentColumnName == null) {
                throw new MiPlatformIntegrationException(e);
            } else {
                throw new MiPlatformIntegrationException("Error occured while manipulating following field :"
                        + currentColumnName, e);
            }
        }

    }

    /**
    * 삽입/수정된 레코드의 값을 파라미터 추출형 클래스의 Field에 바인딩한다.
    *
    * @param dataset Dataset 객체
    * @param targetFields 파라미터 추출형 클래스의 Field 목록
    * @param rowIndex 레코드의 인덱스
    * @param valueObject 값을 담을 객체
    */
    private void createInsertUpdateObject(final Dataset dataset, final Field[] targetFields, final int rowIndex,
            final Object valueObject) {

        Field currentField = null;

        String fieldName = null;
        Class fieldClasz = null;
        try {
            for (int i = 0; i < targetFields.length; i++) {
                currentField = targetFields[i];
                if (Modifier.isStatic(currentField.getModifiers())) {
                    continue;
                }
                fieldName = currentField.getName();
                fieldClasz = currentField.getType();

                // RowStatus comes from the row's status, not from a column. When that status is
                // null the field keeps whatever the constructor set.
                if ("RowStatus".equalsIgnoreCase(fieldName)) {

                    // RowStatus가 null이면 설정하지 않는다.
                    String rowStatus = dataset.getRowStatus(rowIndex);
                    if (rowStatus != null) {
                        setPropertyToObject(valueObject, fieldName, rowStatus, String.class);
                    }
                } else {
                    // Dataset Record에서 추출된 값을 파라미터 추출형 클래스의 Field에 바인딩한다.
                    setInsertUpdateValueFromDataSet(dataset, rowIndex, valueObject, fieldClasz, fieldName);
                }
            }
        } catch (Exception e) {
            if (currentField == null) {
                throw new MiPlatformIntegrationException(e);
            } else {
                throw new MiPlatformIntegrationException("Error occured while handling following field :"
                        + currentField.getName(), e);
            }
        }
    }

    /**
     * Dataset의 각 컬럼값을 Map(HashMap or SequencedHashMap etc)에 저장한다.
     *
     * @param dataset Dataset 객체
     */
    private void createInsertUpdateMap(final Dataset dataset, final int rowIndex, final Object valueObject) {

        int columnCnt = dataset.getColumnCount();

        // dataSet 로부터 읽어들이기위한 임시 변수
        String currentColumn = null;
        Class clasz = null;
        try {
            for (int i = 0; i < columnCnt; i++) {
                currentColumn = dataset.getColumnID(i);
                // The type is resolved before the RowStatus check, so even a RowStatus column must
                // have a supported type or the row fails.
                clasz = mapMiColumnTypeToJavaClass(dataset.getColumnInfo(i).getColumnTypeStr());

                // A column named RowStatus takes the row's status instead of its stored value.
                // With a null status the key is left out of the map entirely.
                if ("RowStatus".equalsIgnoreCase(currentColumn)) {
                    String rowStatus = dataset.getRowStatus(rowIndex);

                    // RowStatus가 null이면 설정하지 않는다.
                    if (rowStatus != null) {
                        setPropertyToObject(valueObject, currentColumn, rowStatus, String.class);
                    }
                } else {
                    // Dataset Record에서 추출된 값을 파라미터 추출형 클래스의 Field에 바인딩한다.
                    setInsertUpdateValueFromDataSet(dataset, rowIndex, valueObject, clasz, currentColumn);
                }
            }
        } catch (Exception e) {
            if (currentColumn == null) {
                throw new MiPlatformIntegrationException(e);
            } else {
                throw new MiPlatformIntegrationException("Error occured while handling following column :"
                        + currentColumn, e);
            }
        }
    }

    /**
     * Dataset The field of Response vo setting
     *
     * @param dataset Dataset object
     * @param rowIndex row index
     * @param valueObject valueObject
     * @param clasz a Class object for Field type
     * @param currentField datasetinput column Id
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private void setDeleteValueFromDataSet(final Dataset dataset, final Object valueObject, final int rowIndex,
            final Class clasz, final String currentField) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {

        // Dispatch is by exact type name. A subclass, or any type not listed, ends in the final
        // RuntimeException, which callers rewrap with the field name.
        if (clasz.getName().equals("java.lang.String")) {
            setPropertyToObject(valueObject, currentField, dataset.getDeleteColumn(rowIndex, currentField).getString(),
                    String.class);
        } else if (clasz.getName().equals("int")) {
            // Blank text gives 0 for primitives and null for wrapper types. Integer.valueOf
            // rejects decimal text, so "3.0" fails here although the long branches accept it. The
            // NumberFormatException is rewrapped by the caller with the field name.
            String text = dataset.getDeleteColumn(rowIndex, currentField).toString();
            int number = 0;
            if (!StringUtils.isBlank(text)) {
                number = Integer.valueOf(text).intValue();
            }
            setPropertyToObject(valueObject, currentField, number, int.class);
        } else if (clasz.getName().equals("java.lang.Integer")) {
            String text = dataset.getDeleteColumn(rowIndex, currentField).toString();
            Integer number = null;

            if (!StringUtils.isBlank(text)) {
                number = Integer.valueOf(text);
            }
            setPropertyToObject(valueObject, currentField, number, Integer.class);
        } else if (clasz.getName().equals("double")) {
            String text = dataset.getDeleteColumn(rowIndex, currentField).toString();
            double number = 0;

            if (!StringUtils.isBlank(text)) {
                number = Double.valueOf(text).doubleValue();
            }
            setPropertyToObject(valueObject, currentField, number, double.class);
        } else if (clasz.getName().equals("java.lang.Double")) {
            String text = dataset.getDeleteColumn(rowIndex, currentField).toString();
            Double number = null;

            if (!StringUtils.isBlank(text)) {
                number = Double.valueOf(text);
            }
            setPropertyToObject(valueObject, currentField, number, Double.class);
        } else if (clasz.getName().equals("long")) {
            String text = dataset.getDeleteColumn(rowIndex, currentField).toString();
            long number = 0;

            if (!StringUtils.isBlank(text)) {
                // Parsed as a double and truncated, so "12.7" becomes 12.
                number = Double.valueOf(text).longValue();
            }
            setPropertyToObject(valueObject, currentField, number, long.class);
        } else if (clasz.getName().equals("java.lang.Long")) {
            String text = dataset.getDeleteColumn(rowIndex, currentField).toString();
            Long number = null;

            if (!StringUtils.isBlank(text)) {
                number = Double.valueOf(text).longValue();
            }
            setPropertyToObject(valueObject, currentField, number, Long.class);
        } else if (clasz.getName().equals("java.util.Date")) {
            Date d = dataset.getDeleteColumn(rowIndex, currentField).getDate();
            setPropertyToObject(valueObject, currentField, d, Date.class);
        } else if (clasz.getName().equals("java.math.BigDecimal")) {
            String tempBigDecimal = dataset.getDeleteColumn(rowIndex, currentField).toString();
            BigDecimal bigDecimal = null;

            if (!StringUtils.isBlank(tempBigDecimal)) {
                // BigDecimal is built from the text and keeps its digits and scale: "0.10" stays
                // 0.10 with scale 2.
                bigDecimal = new BigDecimal(tempBigDecimal);
            }
            setPropertyToObject(valueObject, currentField, bigDecimal, BigDecimal.class);
        } else if (clasz.getName().equals("[B")) {
            setPropertyToObject(valueObject, currentField, dataset.getDeleteColumn(rowIndex, currentField).getBinary(),
                    byte[].class);
        } else {
            throw new RuntimeException(valueObject.getClass().getName()
                    + "\ufffd\ufffd \ufffd\u02b5\ufffd \ufffd\u07ff\ufffd \ufffd\ufffd\ufffd\u03b5\u01f4\ufffd \u0178\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd4\u03f4\ufffd.("
                    + clasz.getName() + " " + currentField + ")");
        }
    }

    /**
     * 
     * Dataset The field of Response vo setting
     *
     * @param dataset Dataset object
     * @param rowIndex row index
     * @param valueObject valueObject
     * @param clasz a Class object for Field type
     * @param currentField datasetinput column Id
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private void setInsertUpdateValueFromDataSet(final Dataset dataset, final int rowIndex, final Object valueObject,
            final Class clasz, final String currentField) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {

        // Same conversions as for deleted rows, but reading the current row at index rowIndex.
        if (clasz.getName().equals("java.lang.String")) {
            setPropertyToObject(valueObject, currentField, dataset.getColumnAsString(rowIndex, currentField),
                    String.class);
        } else if (clasz.getName().equals("int")) {
            String text = dataset.getColumnAsString(rowIndex, currentField);
            int number = 0;

            if (!StringUtils.isBlank(text)) {
                number = Integer.valueOf(text).intValue();
            }
            setPropertyToObject(valueObject, currentField, number, int.class);
        } else if (clasz.getName().equals("java.lang.Integer")) {
            String text = dataset.getColumnAsString(rowIndex, currentField);
            Integer number = null;

            if (!StringUtils.isBlank(text)) {
                number = Integer.valueOf(text);
            }
            setPropertyToObject(valueObject, currentField, number, Integer.class);
        } else if (clasz.getName().equals("double")) {
            String text = dataset.getColumnAsString(rowIndex, currentField);
            double number = 0;

            if (!StringUtils.isBlank(text)) {
                number = Double.valueOf(text).doubleValue();
            }
            setPropertyToObject(valueObject, currentField, number, double.class);
        } else if (clasz.getName().equals("java.lang.Double")) {
            String text = dataset.getColumnAsString(rowIndex, currentField);
            Double number = null;

            if (!StringUtils.isBlank(text)) {
                number = Double.valueOf(text);
            }
            setPropertyToObject(valueObject, currentField, number, Double.class);
        } else if (clasz.getName().equals("long")) {
            String text = dataset.getColumnAsString(rowIndex, currentField);
            long number = 0;

            if (!StringUtils.isBlank(text)) {
                number = Double.valueOf(text).longValue();
            }
            setPropertyToObject(valueObject, currentField, number, long.class);
        } else if (clasz.getName().equals("java.lang.Long")) {
            String text = dataset.getColumnAsString(rowIndex, currentField);
            Long number = null;

            if (!StringUtils.isBlank(text)) {
                number = Double.valueOf(text).longValue();
            }
            setPropertyToObject(valueObject, currentField, number, Long.class);
        } else if (clasz.getName().equals("java.util.Date")) {
            Date d = dataset.getColumnAsDate(rowIndex, currentField);
            setPropertyToObject(valueObject, currentField, d, Date.class);
        } else if (clasz.getName().equals("java.math.BigDecimal")) {
            String tempBigDecimal = dataset.getColumnAsString(rowIndex, currentField);
            BigDecimal bigDecimal = null;

            if (!StringUtils.isBlank(tempBigDecimal)) {
                bigDecimal = new BigDecimal(tempBigDecimal);
            }
            setPropertyToObject(valueObject, currentField, bigDecimal, BigDecimal.class);
        } else if (clasz.getName().equals("[B")) {
            setPropertyToObject(valueObject, currentField, dataset.getColumnAsByteArray(rowIndex, currentField),
                    byte[].class);
        } else {
            throw new RuntimeException(valueObject.getClass().getName()
                    + "\ufffd\ufffd \ufffd\u02b5\ufffd \ufffd\u07ff\ufffd \ufffd\ufffd\ufffd\u03b5\u01f4\ufffd \u0178\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd4\u03f4\ufffd.("
                    + clasz.getName() + " "
                    + currentField + ")");
        }
    }

    /**
     * miplatform_request_charset을 반환한다.
     * @return miplatform_request_charset
     */
    public static String getMiplatform_request_charset() {
        return miplatform_request_charset;
    }

    /**
     * miplatform_request_charset을 설정한다.
     * @param miplatform_request_charset 설정할 miplatform_request_charset
     */
    public static void setMiplatform_request_charset(final String miplatform_request_charset) {
        // Changes the charset for every MiRequest constructed after this call.
        MiRequest.miplatform_request_charset = miplatform_request_charset;
    }

    /**
     * MIPlatform 타입을 대응되는 Java 클래스로 매핑시킨다.
     *
     * @param typeName
     *            MIPlatform 타입명
     * @return 대응되는 Java 클래스
     */
    private Class mapMiColumnTypeToJavaClass(final String typeName) {
        // INT and DECIMAL map to primitives, so in a Map target a blank numeric cell becomes 0 or
        // 0.0, never null.
        Class c = null;
        if ("INT".equals(typeName)) {
            c = int.class;
        } else if ("DECIMAL".equals(typeName)) {
            c = double.class;
        } else if ("STRING".equals(typeName)) {
            c = String.class;
        } else if ("BLOB".equals(typeName)) {
            c = byte[].class;
        } else if ("DATE".equals(typeName)) {
            c = java.util.Date.class;
        } else if ("CURRENCY".equals(typeName)) {
            c = BigDecimal.class;
        } else {
            // Any other type, including null, fails here. The message lists the supported names.
            throw new MiPlatformIntegrationException("Unsupported miplatform column type : " + typeName
                + ". Please check the used miplatform column type(INT, DECIMAL, STRING, BLOB, DATE, CURRENCY).");
        }
        return c;
    }

    /**
     *
     * MIPlatform Dataset의 레코드에서 추출된 값을 Object의 Field에 바인딩한다.
     *
     * @param target 대상 Object
     * @param propertyName 프로퍼티를 가진다면 프로퍼티 명을 포함(예:name)하고, column을 가진다면 columnid(예:val_name)를 포함한다.
     * @param value 대상 값
     * @param propertyType Object의 Field 타입 클래스
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static void setPropertyToObject(final Object target, final String propertyName, final Object value,
            final Class propertyType) throws SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException,
            InvocationTargetException {
        // For Map targets the name is used verbatim as the key and propertyType is ignored.
        if (target instanceof Map) {
            ((Map) target).put(propertyName, value);
        } else {
            // Needs a public method whose parameter type is exactly propertyType: with int.class,
            // a setter taking Integer is not found. Only the first letter is capitalized, so field
            // userName needs setUserName.
            target.getClass().getMethod("set" + StringUtils.capitalize(propertyName), new Class[] { propertyType })
                .invoke(target, new Object[] { value });
        }

    }
}
