package jcf.batch;

/**
 * * <pre>
 * 배치 작업를 실제 수행하는 인터페이스
 * 작업별로 스레드를 생성하여 수행
 * </pre>
 *
 */
public interface Worker {

	/**
	 * <pre>
	 * 배치 업무 수행
	 * </pre>
	 */
	public void run();

	/**
	 * * <pre>
	 * 수행중인 배치 작업 중지</pre>
	 */
	public void abort();

	/**
	 * * <pre>
	 * 해당 배치 작업의 Status값 얻기 </pre>
	 *
	 * @return
	 */
	public WorkerStatus getStatus();

}
