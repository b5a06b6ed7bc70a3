package jcf.web.ux.gauce;

import com.gauce.GauceDataSet;
import com.gauce.GauceException;
import com.gauce.http.HttpGauceResponse;
import com.gauce.io.GauceOutputStream;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Server 작업의 처리 결과를 Gauce Client로 전달하기 위한 클래스
 *
 */
public class GauceResponse {

	private static final String ROW_STATUS_FIELD_NAME = "rowStatus";

	/**
	 * Column sizes passed with every put; they are fixed per Java type, not taken from the actual
	 * values.
	 */
	private static final double DEFAULT_DATASET_COLUMN_SIZE_STRING = 8000;

	private static final double DEFAULT_DATASET_COLUMN_SIZE_INTEGER = 10;

	private static final double DEFAULT_DATASET_COLUMN_SIZE_DOUBLE = 20;

	private static final double DEFAULT_DATASET_COLUMN_SIZE_LONG = 20;

	private static final double DEFAULT_DATASET_COLUMN_SIZE_DATE = 20;

	private Log log = LogFactory.getLog(GauceRequest.class);

	GauceOutputStream gos = null;
	/**
	 * Kept besides the stream because messages and exceptions are added to the response object,
	 * not to the stream.
	 */
	HttpGauceResponse httpGauceResponse = null;


	/**
	 * 생성자
	 *
	 * @param response HttpServletResponse
	 */
	public GauceResponse(HttpServletResponse response) {
		try {
			// The response must be an HttpGauceResponse; any other type ends in a
			// GauceIntegrationException.
			httpGauceResponse = ((HttpGauceResponse)response);
			gos = httpGauceResponse.getGauceOutputStream(); // 데이터셋을 전송할 GauceOutputStream을 얻는다.
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				ex.printStackTrace();
			}

			throw new GauceIntegrationException(ex);
		}
	}

	/**
	 * Server 작업의 처리 결과 중 데이터셋을 Gauce Client로 전달하기 위한 메서드. (Object Type으로 전달하면, Gauce로 보낼 수 있는 형태로 내부적으로 변환해서 보내줌.)
	 * <br><br>
	 * 기본 동작 방식 :
	 * <br><br>
	 * 1) 전달된 객체가 java.util.List 인 경우
	 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- 리스트의 각 요소를 데이터셋의 한 row로 보고, 요소의 필드명과 같은 이름의 컬럼에 값을 넣는다.
	 * <br><br>
	 * 2) 전달된 객체가 java.util.Map 인 경우
	 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- 전달된 Map을 하나의 row로 보고, 각 key와 같은 이름의 컬럼에 값을 넣는다. 컬럼 타입은 값의 클래스로 정한다.
	 * <br><br>
	 * 3) 그 외의 POJO 객체인 경우
	 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- 전달된 객체를 하나의 row로 보고, 필드명과 같은 이름의 컬럼에 값을 넣는다.
	 * <br><br>
	 * 전달된 객체가 null이면 아무 것도 하지 않는다.
	 *
	 * @param dataSetName 클라이언트 JS에서 수신 시 데이터셋의 명칭과 동일해야 하는, 데이터셋 명칭
	 * @param parameter 처리 결과로 클라이언트로 전달할 Java Bean 객체 또는 그 리스트
	 */
	public void send(String dataSetName, Object parameter) {

		// With null nothing is written or closed, so success() or error() still has to close the
		// stream.
		if (null == parameter) {
			if (log.isDebugEnabled()) {
				log.warn("Given Object is null. Thus, return immediately");
			}

			return;
		}

		//리스트 타입으로 전달된 경우~
		if (parameter instanceof List) {
			// Both the list and POJO paths close the output stream in finally, whether or not
			// writing succeeded.
			sendListTypeParameter(dataSetName, parameter);

		//Hash map으로 전달된 경우~
		} else if (parameter instanceof Map) {
			sendMapTypeParameter(dataSetName, parameter);

		//pojo 객체로 전달된 경우~
		} else {
			sendPojoTypeParameter(dataSetName, parameter);
		}
	}

	/**
	 * 작업을 성공했을 때 GauceOutputstream를 닫는 메서드.
	 */
	public void success() {
		close(); //output stream닫기
	}

	/**
	 * 작업을 성공했을 때 GauceResponse에 성공 메시지를 담고 GauceOutputstream를 닫는 메서드.
	 *
	 * @param okMessage gauce.js 쪽으로 전달할 성공 메시지
	 */
	public void success(String okMessage){
		httpGauceResponse.addMessage(okMessage);
		close(); //output stream닫기
	}

	/**
	 *  작업을 실패했을 때 GauceResponse의 메세지 스트림에 에러메시지를 담고, GauceOutputstream를 닫아 gauceResponse에 넘기는 메소드
	 *
	 * @param errorMessage gauce.js 쪽으로 전달할 오류 메시지
	 */
	public void error(String errorMessage){
		GauceException ge = new GauceException("", "", errorMessage);
		httpGauceResponse.addException(ge);
		close(); //output stream닫기
	}

	/**
	 *  작업을 실패했을 때 GauceResponse의 메세지 스트림에 에러코드및 메시지를 담고, GauceOutputstream를 닫아 gauceResponse에 넘기는 메소드
	 *
	 * @param errorCode gauce.js 쪽으로 전달할 오류 코드
	 * @param errorMessage gauce.js 쪽으로 전달할 오류 메시지
	 */
	public void error(String errorCode, String errorMessage){
		GauceException ge = new GauceException("", errorCode, errorMessage);
		httpGauceResponse.addException(ge);
		close(); //output stream닫기
	}

	/**
	 *  작업을 실패했을 때 GauceResponse의 메세지 스트림에 에러상세코드 및 에러코드, 메시지를 담고, GauceOutputstream를 닫아 gauceResponse에 넘기는 메소드
	 *
	 * @param detailCode gauce.js 쪽으로 전달할 오류 상세 코드
	 * @param errorCode gauce.js 쪽으로 전달할 오류 코드
	 * @param errorMessage gauce.js 쪽으로 전달할 오류 메시지
	 */
	public void error(String detailCode, String errorCode, String errorMessage) {
		// Argument order matches GauceException: detail code, error code, then message.
		GauceException ge = new GauceException(detailCode, errorCode, errorMessage);
		httpGauceResponse.addException(ge);
		close(); //output stream닫기
	}

	/**
	 * 출력 스트림을 클로즈한다.
	 */
	private void close() {
		try {
			// Called by both success() and every error() overload, so each of them closes the
			// stream.
			gos.close();

		} catch (IOException ex) {
			if (log.isDebugEnabled()) {
				ex.printStackTrace();
			}

			throw new GauceIntegrationException(ex);
		}
	}



	/**
	 * 리스트 타입으로 전달된 파라미터에 대한 데이터셋 작업을 처리한다.
	 *
	 * @param dataSetName 클라이언트 JS에서 수신 시 데이터셋의 명칭과 동일해야 하는, 데이터셋 명칭
	 * @param parameter 처리 결과로 클라이언트로 전달할 Java Bean 객체들의 리스트
	 */
	private void sendListTypeParameter(String dataSetName, Object parameter) {
		Field[] fields = null;
		Object element = null;
		String fieldName = null;
		String fieldType = null;

		//try - finally블럭을 이용해서, 예외가 생겨도 gos를 close시킨다.
		try {
			List elementList = (List) parameter;

			GauceDataSet dataSet = new GauceDataSet(dataSetName);
			// The dataset is registered on the stream before any row is filled; rows are then
			// added and written once at the end.
			gos.fragment(dataSet);

			//list안의 object를 loop~~
			for (int elementIndex = 0; elementIndex < elementList.size(); elementIndex++) {

				//지금 다루고 있는 하나의 object를 꺼냄.
				element = elementList.get(elementIndex);
				// Each element's own class is reflected, declared instance fields only; an empty
				// list still writes the named dataset with no rows.
				fields = element.getClass().getDeclaredFields();

				//오브젝트의 field를 loop~~
				for(int fieldIndex=0; fieldIndex < fields.length; fieldIndex++){
					if (Modifier.isStatic(fields[fieldIndex].getModifiers())) {
						continue;
					}
					fieldName = fields[fieldIndex].getName(); 	// field name ( ex. rowStatus, authCd 등임)
					fieldType = fields[fieldIndex].getType().getName(); //field type ( ex. java.lang.String 등임 )

					putObjectValueToGauceDataSetColumn(dataSet, element, fieldName, fieldType);
				}
				// One heap() per element: a list of three objects gives three rows before the
				// single write below.
				dataSet.heap(); //한 row의 컬럼 설정을 마친다.

			}
			gos.write(dataSet);

		} catch (Exception ex) {
			if(log.isDebugEnabled()){
				ex.printStackTrace();
			}

			// The message keeps the last field name and type reached, which points to the column
			// that failed.
			throw new GauceIntegrationException("Error occured. Status is following : (Object : " + (element == null ? null : element.getClass().getName()) + ", fieldName : " + fieldName + ", fieldType" + fieldType + ")", ex);

		} finally {
			try {
				gos.close();

			} catch (IOException e) {
				e.printStackTrace();

				throw new GauceIntegrationException("Error occured when closing the GauceOutputStream.", e);
			}
		}
	}

	/**
	 * Pojo 타입으로 전달된 파라미터에 대한 데이터셋 작업을 처리한다.
	 *
	 * @param dataSetName 클라이언트 JS에서 수신 시 데이터셋의 명칭과 동일해야 하는, 데이터셋 명칭
	 * @param parameter 처리 결과로 클라이언트로 전달할 Java Bean 객체
	 */
	private void sendPojoTypeParameter(String dataSetName, Object parameter) {
		Field[] fields = null;
		String fieldName = null;
		String fieldType = null;

		//try - finally블럭을 이용해서, 예외가 생겨도 gos를 close시킨다.
		try {
			GauceDataSet dataSet = new GauceDataSet(dataSetName);
			gos.fragment(dataSet);

			fields = parameter.getClass().getDeclaredFields(); //field들

			//오브젝트의 field를 loop~~
			for(int fieldIndex=0; fieldIndex < fields.length; fieldIndex++){
				if (Modifier.isStatic(fields[fieldIndex].getModifiers())) {
					continue;
				}
				fieldName = fields[fieldIndex].getName(); 	// field name ( ex. rowStatus, authCd 등임)
				fieldType = fields[fieldIndex].getType().getName(); //field type ( ex. java.lang.String 등임 )
				putObjectValueToGauceDataSetColumn(dataSet, parameter, fieldName, fieldType);
			}

			// A single POJO always yields exactly one row.
			dataSet.heap(); //한 row의 컬럼 설정을 마친다.
			gos.write(dataSet);

		} catch (Exception ex) {
			if(log.isDebugEnabled()){
				ex.printStackTrace();
			}

			throw new GauceIntegrationException("Error occured. Status is following : (Object : " + parameter.getClass().getName() + ", fieldName : " + fieldName + ", fieldType" + fieldType + ")", ex);

		} finally {
			try {
				gos.close();

			} catch (IOException e) {
				e.printStackTrace();

				throw new GauceIntegrationException("Error occured when closing the GauceOutputStream.", e);
			}
		}
	}

	/**
	 * Map 타입으로 전달된 파라미터에 대한 데이터셋 작업을 처리한다.
	 *
	 * @param dataSetName 클라이언트 JS에서 수신 시 데이터셋의 명칭과 동일해야 하는, 데이터셋 명칭
	 * @param parameter 처리 결과로 클라이언트로 전달할 Map 객체
	 */
	private void sendMapTypeParameter(String dataSetName, Object parameter) {
		String fieldName = null;
		String fieldType = null;

		//try - finally블럭을 이용해서, 예외가 생겨도 gos를 close시킨다.
		try {
			GauceDataSet dataSet = new GauceDataSet(dataSetName);
			gos.fragment(dataSet);

			// A column per entry, typed by the value's class; a null value is sent as a String.
			Iterator entries = ((Map) parameter).entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();
				fieldName = (String) entry.getKey();
				fieldType = null == entry.getValue() ? "java.lang.String" : entry.getValue().getClass().getName();
				putObjectValueToGauceDataSetColumn(dataSet, parameter, fieldName, fieldType);
			}

			// A Map, like a single POJO, always yields exactly one row.
			dataSet.heap(); //한 row의 컬럼 설정을 마친다.
			gos.write(dataSet);

		} catch (Exception ex) {
			if(log.isDebugEnabled()){
				ex.printStackTrace();
			}

			throw new GauceIntegrationException("Error occured. Status is following : (Object : " + parameter.getClass().getName() + ", fieldName : " + fieldName + ", fieldType" + fieldType + ")", ex);

		} finally {
			try {
				gos.close();

			} catch (IOException e) {
				e.printStackTrace();

				throw new GauceIntegrationException("Error occured when closing the GauceOutputStream.", e);
			}
		}
	}

	/**
	 * 객체의 필드 값을 Gauce 데이터셋에 부합되는 타입으로 변환하여 같은 이름의 컬럼에 넣는다.
	 *
	 * @param dataSet 프로퍼티 값을 설정할 GauceDataSet
	 * @param parameter 처리 결과이면서 컬럼 값을 추출할 객체
	 * @param fieldName 컬럼 값을 추출할 필드 이름
	 * @param fieldType 컬럼 값을 추출할 필드의 데이터 타입
	 */
	private void putObjectValueToGauceDataSetColumn(GauceDataSet dataSet, Object parameter, String fieldName, String fieldType){

		//NOTE: rowStatus 필드는 데이터셋 컬럼으로 전송하지 않는다.
		if (ROW_STATUS_FIELD_NAME.equalsIgnoreCase(fieldName)) {
			// The row status field is never sent; the match ignores case, so "RowStatus" is
			// skipped too.
			return;
		}

		try {
			// Reads through the public getter named after the field; a field without one fails
			// here.
			Object fieldValue = PropertyUtils.getProperty(parameter, fieldName); //해당 필드의 값을 getter를 통해 읽는다.

			if ("java.lang.String".equals(fieldType)) {

				String castedValue = null;

				//null이 아니면 casting.
				if(null != fieldValue){
					castedValue = (String)fieldValue;
				}

				//job type 인자로는 0을 전달한다.
				dataSet.put(fieldName, castedValue, DEFAULT_DATASET_COLUMN_SIZE_STRING, 0); //해당 자료형에 맞는 데이터셋의 메서드를 불러서 put해줌.

			} else if ("int".equals(fieldType)) {

				int castedValue = 0;

				//null이 아니면 casting.
				if(null != fieldValue){
					castedValue = (Integer)fieldValue;
				}

				dataSet.put(fieldName, castedValue, DEFAULT_DATASET_COLUMN_SIZE_INTEGER, 0);

			} else if ("java.lang.Integer".equals(fieldType)) {

				// A null Integer is sent as 0, not as an empty value; only String and Date keep
				// null.
				int castedValue = 0;

				//null이 아니면 casting.
				if(null != fieldValue){
					castedValue = (Integer)fieldValue;
				}

				dataSet.put(fieldName, castedValue, DEFAULT_DATASET_COLUMN_SIZE_INTEGER, 0);

			} else if ("double".equals(fieldType)) {

				double castedValue = 0;

				//null이 아니면 casting.
				if(null != fieldValue){
					castedValue = (Double)fieldValue;
				}

				dataSet.put(fieldName, castedValue, DEFAULT_DATASET_COLUMN_SIZE_DOUBLE, 0);

			} else if ("java.lang.Double".equals(fieldType)) {

				double castedValue = 0;

				//null이 아니면 casting.
				if(null != fieldValue){
					castedValue = (Double)fieldValue;
				}

				dataSet.put(fieldName, castedValue, DEFAULT_DATASET_COLUMN_SIZE_DOUBLE, 0);

			} else if ("long".equals(fieldType)) {

				long castedValue = 0;

				//null이 아니면 casting.
				if(null != fieldValue){
					castedValue = (Long)fieldValue;
				}

				dataSet.put(fieldName, castedValue, DEFAULT_DATASET_COLUMN_SIZE_LONG, 0);

			} else if ("java.lang.Long".equals(fieldType)) {

				long castedValue = 0;

				//null이 아니면 casting.
				if(null != fieldValue){
					castedValue = (Long)fieldValue;
				}

				dataSet.put(fieldName, castedValue, DEFAULT_DATASET_COLUMN_SIZE_LONG, 0);

			} else if ("java.util.Date".equals(fieldType)) {

				java.util.Date castedValue = null;

				//null이 아니면 casting.
				if(null != fieldValue){
					castedValue = (java.util.Date)fieldValue;
				}

				// Date values are sent, although GauceRequest skips Date fields when reading.
				dataSet.put(fieldName, castedValue, DEFAULT_DATASET_COLUMN_SIZE_DATE, 0);

			} else if ("[B".equals(fieldType)) {

				// byte[] 타입의 필드는 데이터셋에 넣지 않는다.

			} else { // 위에 있는 타입 중 하나가 아니면,
				// Types other than those above, such as boolean, stop the whole send; the
				// exception is wrapped again by the catch below.
				throw new GauceIntegrationException("Specified target object has a unhandled java field type. please check the mapping type."
										 + "(Target Object Name : " + parameter.getClass().getName()
										 + ", field Name : " + fieldName
										 + ", field Type : " + fieldType + ")");
			}

		} catch (Exception e) {
			throw new GauceIntegrationException("Error occured in method putObjectValuetoGauceDataSet(..).", e);
		}


	}
}
