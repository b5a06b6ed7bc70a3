package jcf.web.ux.gauce;

import com.gauce.GauceDataRow;
import com.gauce.GauceDataSet;
import com.gauce.http.HttpGauceRequest;
import com.gauce.io.GauceInputStream;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Client 계층과의 연동을 위해 Gauce 프레임워크에서 전송하는 데이터셋을 분석하여 POJO 객체에 데이터 셋의 값으로 채운다.
 * </p>
 *
 */
public class GauceRequest {

	/**
	 * A POJO field with this name, matched ignoring case, is filled from the row's job type
	 * instead of a column, but only when the dataset has no column of that name.
	 */
	private static final String ROW_STATUS_FIELD_NAME = "rowStatus";

	private Log log = LogFactory.getLog(GauceRequest.class);

	/**
	 * Set once in the constructor; every extract call reads its datasets from this same stream.
	 */
	GauceInputStream gis = null;

	/**
	 * 생성자 지정된 요청으로부터 GauceInputStream 객체를 추출한다.
	 *
	 * @param request Gauce Client 로부터 요청받은 HttpServletRequest
	 */
	public GauceRequest(HttpServletRequest request) {
		try {
			// The request must be an HttpGauceRequest; any other type ends in a
			// GauceIntegrationException wrapping the cast failure.
			gis = ((HttpGauceRequest) request).getGauceInputStream();

		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				ex.printStackTrace();
			}
			throw new GauceIntegrationException(ex);
		}
	}

	/**
	 * 지정한 데이터셋의 첫 row를 이용하여 지정한 POJO 타입 인스턴스의 프로퍼티에 값을 설정한다.
	 *
	 * @param target 값을 설정할 POJO 타입
	 * @param dataSetName 값의 소스인 데이터셋 명(POJO의 필드명과 데이터셋의 Column명이 같아야 함.)
	 * @return POJO 형태로 Gauce 전송 데이터셋을 변환한 값
	 */
	public Object extractObject(Class target, String dataSetName) {

		Object targetObject = null; // 전달받은 Object 클래스 타입의 새로운 오브젝트 ( ex. 전달받은 Object가 User.class인 경우 이 객체의 타입도 User.class가 됨)
		int    datasetColumnIdx = -1; // 변환 대상이 될 필드에 대응하는 Gauce 데이터셋의 컬럼 인덱스(필드와 매핑되는 DataSet의 Column index값임. ex. String id 라면 column중 id가 있는 index)
		Field[] targetFields = null; // 전달받은 Object 타입의 classFields들( ex. 전달받은 Object가 User.class I 경우 fields = User.class 의 {firstName, LastName}들)
		String  targetFieldName = null; // targetFields의 fieldName(ex. 전달받은 Object가 User.class I 경우 User.class 의 {firstName, LastName})
		String  targetFieldType = null; // targetFields의 fieldType(ex. 전달받은 Object가 User.class I 경우 User.class 의 {firstName, LastName}들의 type은 {java.lang.String})
		GauceDataSet gds = null;

		// A null result means no dataset of that name was sent, which is an error rather than an
		// empty result.
		gds = gis.read(dataSetName);

		if (null == gds) {
			throw new GauceIntegrationException("Given dataSetName couldn't be found in GauceInputStream. (Given dataSetName was " 	+ dataSetName + ".");
		}

		GauceDataRow[] gauceDataRows = gds.getDataRows();

		// An empty dataset returns null instead of an object; the warning is only logged when
		// debug is enabled.
		if (gauceDataRows.length < 1) {
			if (log.isDebugEnabled()) {
				log.warn("Row of given data set has no data. Thus, return null.");
			}

			return null;
		}

		try {
			// The target class needs an accessible no-argument constructor, or the failure is
			// wrapped below.
			targetObject = target.newInstance(); //새로운 target 클래스 타입의 객체 생성

			// Only instance fields declared on the target class itself are mapped; static and
			// inherited fields are ignored. Every one of them needs a column of the same name
			// unless it is the row status field.
			targetFields = targetObject.getClass().getDeclaredFields();// targetObject의 필드들(ex. 전달받은 Object가 User.class I 경우 User.class 의 {firstName, LastName})

			// targetField안의 목록들을 돌면서... Gauce 데이터셋의 컬럼 명과 객체의 프로퍼티 명이 같은 경우에 POJO에 값을 할당한다.
			for(int idx = 0; idx < targetFields.length; idx++){
				if (Modifier.isStatic(targetFields[idx].getModifiers())) {
					continue;
				}

				targetFieldName = targetFields[idx].getName();
				targetFieldType = targetFields[idx].getType().getName();

				// 해당 이름의 column을 가진 index를 들고온다.dataset에 해당 이름의 column이 없는 경우 datasetColumnIndex에 -1값을 반환함.
				datasetColumnIdx = gds.indexOfColumn(targetFieldName);

				//만약 해당 이름의 column을 가진 index값을 가진적이 없다면(데이터셋에 해당이름의 필드가 없다면)
				if(-1 == datasetColumnIdx){
					// If the dataset does have a column with this name, the field is mapped like
					// any other column instead.
					if(ROW_STATUS_FIELD_NAME.equalsIgnoreCase(targetFieldName)){

						// Only the first row is read; with three rows sent, rows two and three are
						// ignored.
						setRowStatusField(targetObject, targetFieldName, gauceDataRows[0]);
						continue;
					}

					// column과 field명이 잘못되면 로그를 남기고 에러가 난다.
					if(log.isDebugEnabled()){
						log.debug(dataSetName + " dataSet doesn't have a column '" + targetFieldName + "'.");
					}

					throw new GauceIntegrationException(dataSetName + " dataSet doesn't have a column '" + targetFieldName + "'.");

				}

				//targetField들의 type별로 목록별로 저장된 필드를 테이블에서 가져와서 targetObject에 저장해줌.
				setObjectField(targetObject, targetFieldName, targetFieldType, gauceDataRows[0], datasetColumnIdx);
			}

		} catch (Exception ex) {

			if (log.isDebugEnabled()) {
				ex.printStackTrace();
			}

			// The missing-column exception thrown above is caught here too, so callers see it as
			// the cause of a new exception.
			throw new GauceIntegrationException(ex);
		}

		return targetObject; //참조변수 targetObject를 반환한다.
	}

	/**
	 * 지정한 데이터셋을 이용하여 주어진 타입으로 리스트를 채운다.
	 * <br>
	 * 리스트에 리스트 타입 객체의 인스턴스가 포함된다.
	 *
	 * @param target 값을 설정할 POJO 타입
	 * @param dataSetName 값의 소스인 데이터셋 명(전달받은 Object의 필드와 매핑되는 DataSet의 Column명)
	 * @return POJO 형태로 변환된 Gauce 전송 데이터셋 값의 리스트 ( ex. User.class 를 전달하면 User 객체들의 리스트 )
	 */
	public List extractObjectList(Class target, String dataSetName){
		List targetObjects = new ArrayList(); // Gauce 데이터셋에서 읽어온 값이 들어가는 최종 객체(전달받은 Object 형태로 지정하고 그 안의 필드 안에 읽어온 값을 넣은 object 리스트)
		Object targetObject = null; // 전달받은 Object 클래스 타입의 새로운 오브젝트 ( ex. 전달받은 Object가 User.class인 경우 이 객체의 타입도 User.class가 됨)
		int    datasetColumnIdx = -1; // 변환 대상이 될 필드에 대응하는 Gauce 데이터셋의 컬럼 인덱스(필드와 매핑되는 DataSet의 Column index값임. ex. String id 라면 column중 id가 있는 index)
		Field[] targetFields = null; // 전달받은 Object 타입의 classFields들( ex. 전달받은 Object가 User.class I 경우 fields = User.class 의 {firstName, LastName}들)
		String  targetFieldName = null; // targetFields의 fieldName(ex. 전달받은 Object가 User.class I 경우 User.class 의 {firstName, LastName})
		String  targetFieldType = null; // targetFields의 fieldType(ex. 전달받은 Object가 User.class I 경우 User.class 의 {firstName, LastName}들의 type은 {java.lang.String})
		GauceDataSet gds = null; // ( gauce로 부터 전달된 input 데이터셋 )

		//gauceInputStream에서 dataset을 읽어온다.
		gds = gis.read(dataSetName);

		if (null == gds) {
			throw new GauceIntegrationException("Given dataSetName couldn't be found in GauceInputStream. (Given dataSetName was " + dataSetName + ".");
		}

		//데이터셋의 각 row값들을 가지고 온다.
		GauceDataRow[] gauceDataRows = gds.getDataRows();

		if (gauceDataRows.length < 1) {

			if (log.isDebugEnabled()) {
				log.warn("Row of given data set has no data. Thus, return null.");
			}

			// Zero rows give null, not an empty list, so callers must check for null.
			return null;
		}

		try {
			for (int idx = 0; idx < gauceDataRows.length; idx++) {

				targetObject = target.newInstance(); // 전달받은 Object Type의 객체를 생성한다. (ex. User 타입이면 새로운 User_Object 생성)

				//필드 리스트에 아직 저장된 적이 없다면 field 목록들을 저장한다.(multi row를 위한 로직으로 첫 row에서 한번만 구함.)
				if(null == targetFields){
					// All rows map to the same class, so the field list is read once on the first
					// row and reused.
					targetFields = targetObject.getClass().getDeclaredFields();
				}

				for(int idx2 = 0; idx2 < targetFields.length; idx2++){
					if (Modifier.isStatic(targetFields[idx2].getModifiers())) {
						continue;
					}
					targetFieldName = targetFields[idx2].getName(); // fieldName 저장
					targetFieldType = targetFields[idx2].getType().getName(); // fieldType 저장 (ex. String 필드이면 java.lang.String)

					// 해당 이름의 column을 가진 index를 들고온다.dataset에 해당 이름의 column이 없는 경우 datasetColumnIndex에 -1값을 반환함.
					datasetColumnIdx = gds.indexOfColumn(targetFieldName);

					// 만약 해당 이름의 column을 가진 index값을 가진적이 없다면(데이터셋에 해당이름의 필드가 없다면)
					if(-1 == datasetColumnIdx){
						if(ROW_STATUS_FIELD_NAME.equalsIgnoreCase(targetFieldName)){
							// Each row supplies its own job type, so one list can mix inserted,
							// updated and deleted objects.
							setRowStatusField(targetObject, targetFieldName, gauceDataRows[idx]);
							continue;
						}

						// column과 field명이 잘못되면 로그를 남기고 에러가 난다.
						if(log.isDebugEnabled()){
							log.debug(dataSetName + " dataSet doesn't have a column '" + targetFieldName + "'.");
						}

						throw new GauceIntegrationException(dataSetName + " dataSet doesn't have a column '" + targetFieldName + "'.");
					}

					// targetField들의 type별로 목록별로 저장된 필드를 테이블에서 가져와서 targetObject에 저장해줌.
					setObjectField(targetObject, targetFieldName, targetFieldType, gauceDataRows[idx], datasetColumnIdx);
				}

				// List order follows row order in the dataset.
				targetObjects.add(targetObject); // Gauce 데이터셋에서 변환된 값이 입력된 target타입의 객체를 리스트에 넣는다.
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				ex.printStackTrace();
			}

			throw new GauceIntegrationException(ex);
		}

		//읽어온 값이 모두 들어간 최종 객체 targetObjects를 반환한다.
		return targetObjects;
	}

	/**
	 * GauceDataRow 안에 존재하는 Job Type값을 pojo객체에 넣을때 "INSERT", "UPDATE", "DELETE" 중 하나로 바꾸어 입력한다.
	 *
	 * @param target 값을 설정할 객체
	 * @param targetFieldName Job Type에 대응되는 pojo의 필드 명
	 * @param gdr GauceDataSet 에 포함된 하나의 Row
	 */
	private void setRowStatusField(Object target, String targetFieldName, GauceDataRow gdr) {

		// Only job types 2, 3 and 4 are accepted; any other row, such as one left unchanged, fails
		// the whole extraction when the POJO has a row status field.
		int jobType = gdr.getJobType();
		String changedJobType = null;

		//fieldValue를 rowDataJobType에 따라 변환해줌. (2: INSERT, 3: UPDATE, 4: DELETE)
		if(jobType == 2) {
			changedJobType = "INSERT";

		} else if(jobType == 3) {
			changedJobType = "UPDATE";

		} else if(jobType == 4) {
			changedJobType = "DELETE";

		} else {
			throw new GauceIntegrationException("Rows' Job Type value should be GauceDataRow.TB_JOB_INSERT, GauceDataRow.TB_JOB_UPDATE or GauceDataRow.TB_JOB_DELETE");
		}

		//해당 이름의 필드에 해당 값을 설정한다.
		try {
			if(log.isDebugEnabled()){
				log.debug("row's jot type : " + changedJobType);
			}

			// Needs a public setter taking String, named from the field as declared: a field
			// rowStatus needs setRowStatus(String).
			Method setterMethod = target.getClass().getMethod("set" + changeFirstAlphabetToUpperCase(targetFieldName), new Class[] {String.class});
			setterMethod.invoke(target, new Object[] {changedJobType});

		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				ex.printStackTrace();
			}

			throw new GauceIntegrationException(ex);
		}
	}


	/**
	 * 주어진 필드 타입 정보를 이용하여 각 필드 값을 설정한다.<br>
	 * 전달된 GauceDataRow 안의 값을 해당 필드의 타입에 맞게 변환하여 주어진 필드의 이름에 따라 setter method를 호출하여 객체 안에 넣는다.<br>
	 * 현재 기준으로 다음 타입에 대해서만 값을 설정한다.<br>
	 *  			 - java.lang.String<br>
	 *  			 - int, java.lang.Integer<br>
	 *  			 - double, java.lang.Double<br>
	 *  			 - long, java.lang.Long<br>
	 * java.util.Date 및 byte[] 타입의 필드는 값을 설정하지 않고 넘어간다.<br>
	 *
	 * @param target 값을 설정할 POJO 타입
	 * @param targetFieldName 값을 설정할 필드 명
	 * @param targetFieldType 값을 설정할 필드 타입
	 * @param gdr GauceDataRow 안의 row들 중 하나
	 * @param targetIdx 값을 읽어올 데이터셋 컬럼 인덱스
	 */
	private void setObjectField(Object target, String targetFieldName, String targetFieldType, GauceDataRow gdr, int targetIdx) {
		// Every failure in this method, such as an unparsable number or a missing public setter,
		// is rethrown with the object class, field name and type.
		try {
			//각 index별 GauceDataRow의 column 값을 필드에 넣기.

			if ("java.lang.String".equals(targetFieldType)) {    // 만약 타입이 String이면,

				//column값을 String형태로 들고온다.
				String fieldValue = gdr.getString(targetIdx);

				//디버깅로그 남기고..
				if (log.isDebugEnabled()) {
					log.debug("row's value for " + targetFieldName + ": " + fieldValue);
				}

				Method setterMethod = target.getClass().getMethod("set" + changeFirstAlphabetToUpperCase(targetFieldName), new Class[] {String.class}); // 해당 이름의 필드 setter 조회
				setterMethod.invoke(target, new Object[] {fieldValue}); // 해당 이름의 필드에 읽어온 값을 설정

			} else if ("int".equals(targetFieldType)) {  //만약 타입이 int이면,

				String fieldValue = gdr.getString(targetIdx);  // 위와 같이 gauceDataRow의 특정 index값의 값을 들고옴(string형으로 들고오자; 일단은...)

				if(log.isDebugEnabled()) {
					log.debug("row's value for " + targetFieldName + ": " + fieldValue);
				}

				// Blank or null values become 0 for primitive int; the Integer branch below uses
				// null instead.
				int numericFieldValue = 0;

				// NOTE: Gauce로 부터 읽어오는 값이 null값이 거나 blank 값("" 값)인 경우에는 디폴트 값인 0으로 채워 넣기로 결정함.
				// import org.apache.commons.lang.StringUtils 패키지의 StringUtils.isBlank() 메서드를 사용하면 null값도 체크가 됨.
				if (!StringUtils.isBlank(fieldValue)) {
					// The text is parsed as-is, without trimming: "42" gives 42, while " 42" or
					// "2147483648" fails.
					numericFieldValue = Integer.valueOf(fieldValue); //String fieldValue값을 int형으로 바꾼다음
				}

				// The setter must take primitive int; a setter taking Integer is not found for an
				// int field.
				Method setterMethod = target.getClass().getMethod("set" + changeFirstAlphabetToUpperCase(targetFieldName), new Class[] {int.class});// 해당 이름의 필드 setter 조회
				setterMethod.invoke(target, new Object[] {numericFieldValue}); // 해당 이름의 필드에 파라미터로 전달된 값을 설정

			}else if ("java.lang.Integer".equals(targetFieldType)) {  //만약 타입이 Integer이면,

				String fieldValue = gdr.getString(targetIdx);  // 위와 같이 gauceDataRow의 특정 index값의 값을 들고옴(string형으로 들고오자; 일단은...)

				if(log.isDebugEnabled()) {
					log.debug("row's value for " + targetFieldName + ": " + fieldValue);
				}

				Integer numericFieldValue = null;

				// NOTE: Gauce로 부터 읽어오는 값이 null값이 거나 blank 값("" 값)인 경우에는 디폴트 값인 null로 채워 넣기로 결정함.
				// import org.apache.commons.lang.StringUtils 패키지의 StringUtils.isBlank() 메서드를 사용하면 null값도 체크가 됨.
				if (!StringUtils.isBlank(fieldValue)) {
					numericFieldValue = Integer.valueOf(fieldValue); //String fieldValue값을 Integer형으로 바꾼다음
				}

				Method setterMethod = target.getClass().getMethod("set" + changeFirstAlphabetToUpperCase(targetFieldName), new Class[] {Integer.class});// 해당 이름의 필드 setter 조회
				setterMethod.invoke(target, new Object[] {numericFieldValue}); // 해당 이름의 필드에 파라미터로 전달된 값을 설정

			}else if ("double".equals(targetFieldType)) {

				String fieldValue = gdr.getString(targetIdx);

				if(log.isDebugEnabled()) {
					log.debug("row's value for " + targetFieldName + ": " + fieldValue);
				}

				double numericFieldValue = 0;

				//마찬가지로 null값이거나 "" 값인 경우, default로 0.0의 숫자로 채워줌.
				if (!StringUtils.isBlank(fieldValue)) {
					// Double.valueOf also accepts forms such as "1e3", which gives 1000.0.
					numericFieldValue = Double.valueOf(fieldValue);
				}

				Method setterMethod = target.getClass().getMethod("set" + changeFirstAlphabetToUpperCase(targetFieldName), new Class[] {double.class});
				setterMethod.invoke(target, new Object[] {numericFieldValue});

			}else if ("java.lang.Double".equals(targetFieldType)) {

				String fieldValue = gdr.getString(targetIdx);

				if(log.isDebugEnabled()) {
					log.debug("row's value for " + targetFieldName + ": " + fieldValue);
				}

				Double numericFieldValue = null;

				//마찬가지로 null값이거나 "" 값인 경우, default로 null의값으로 채워줌.
				if (!StringUtils.isBlank(fieldValue)) {
					numericFieldValue = Double.valueOf(fieldValue);
				}

				Method setterMethod = target.getClass().getMethod("set" + changeFirstAlphabetToUpperCase(targetFieldName), new Class[] {Double.class});
				setterMethod.invoke(target, new Object[] {numericFieldValue});

			}else if ("long".equals(targetFieldType)) {

				String fieldValue = gdr.getString(targetIdx);

				if(log.isDebugEnabled()) {
					log.debug("row's value for " + targetFieldName + ": " + fieldValue);
				}

				long numericFieldValue = 0;

				//마찬가지로 null값이거나 "" 값인 경우, default로 0의 숫자로 채워줌.
				if (!StringUtils.isBlank(fieldValue)) {
					// Values beyond the long range, such as "9223372036854775808", fail like any
					// unparsable text.
					numericFieldValue = Long.valueOf(fieldValue);
				}

				Method setterMethod = target.getClass().getMethod("set" + changeFirstAlphabetToUpperCase(targetFieldName), new Class[] {long.class});
				setterMethod.invoke(target, new Object[] {numericFieldValue});

			}else if ("java.lang.Long".equals(targetFieldType)) {

				String fieldValue = gdr.getString(targetIdx);

				if(log.isDebugEnabled()) {
					log.debug("row's value for " + targetFieldName + ": " + fieldValue);
				}

				Long numericFieldValue = null;

				//마찬가지로 null값이거나 "" 값인 경우, default로 null의값으로 채워줌.
				if (!StringUtils.isBlank(fieldValue)) {
					numericFieldValue = Long.valueOf(fieldValue);
				}

				Method setterMethod = target.getClass().getMethod("set" + changeFirstAlphabetToUpperCase(targetFieldName), new Class[] {Long.class});
				setterMethod.invoke(target, new Object[] {numericFieldValue});

			} else if ("java.util.Date".equals(targetFieldType) || "[B".equals(targetFieldType)) {

				// java.util.Date 및 byte[] 타입의 필드에는 값을 설정하지 않는다.

			} else {  // 위에 있는 타입 중 하나가 아니면,

				// Any other field type, such as boolean or BigDecimal, stops the mapping of the
				// whole object.
				throw new GauceIntegrationException("Specified target object has a unhandled java field type. please check the mapping type."
										 + "(Target Object Name : " + target.getClass().getName()
										 + ", field Name : " + targetFieldName
										 + ", field Type : " + targetFieldType + ")");

			}

		} catch (Exception ex) {

			if (log.isDebugEnabled()) {
				ex.printStackTrace();
			}

			throw new GauceIntegrationException("Error occured when setting value to the object field. (Target Object Name : "
										 + target.getClass().getName()
										 + ", field Name : " + targetFieldName
										 + ", field Type : " + targetFieldType + ")");
		}
	}

	/**
	 * 전달된 문자열의 첫글자를 대문자로 바꾼다.
	 *
	 * @param original 첫글자를 대문자로 바꿀 원본 문자열
	 * @return 첫글자가 대문자로 변경된 문자열
	 */
	private String changeFirstAlphabetToUpperCase(String original){
		StringBuffer sb = new StringBuffer();
		// For example, "userId" becomes "UserId"; the field name must not be empty.
		sb.append(original.substring(0, 1).toUpperCase()); //item 0번만 대문자로 바꾸기
		sb.append(original.substring(1)); //나머지는 원본 그대로~

		return sb.toString();
	}

}
