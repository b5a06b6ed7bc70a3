package jcf.batch;

import java.util.HashMap;

/**
 * <p>This is a factory class that provides a registry for all
 * ThreadWorkers. This is a singleton in nature</p>
 *
 */
public class ThreadFactory {
	/**
	 * One static map keyed by worker name, shared by all managers; a second put under the same
	 * name replaces the first. Every access holds the ThreadFactory class lock.
	 */
	private static HashMap ThreadMap = new HashMap();

	/**
	 * Add thread to shared thread-map.
	 *
	 * @param	ThreadkeyName Thread to register
	 * @param   worker
	 */
	public static synchronized void put(String ThreadkeyName,Object worker){
		ThreadFactory.create(ThreadkeyName,worker);
	}

	/**
	 * Remove the specified thread from the shared thread-map.
	 *
	 * @param	ThreadkeyName 	Thread to unregister
	 */
	public static synchronized void remove(String ThreadkeyName){
		ThreadMap.remove(ThreadkeyName);
	}


	/**
	 * Add a thread to the thread map. If the map does not exist, create new
	 * map.
	 *
	 * @param	ThreadkeyName
	 * @param   worker
	 */
	public static synchronized void create(String ThreadkeyName,Object worker) {
		if(ThreadMap==null) ThreadMap = new HashMap();

    	ThreadMap.put(ThreadkeyName,worker);
    }

	/**
	 * Retrieve a thread
	 *
	 * @param	ThreadkeyName
	 * @return	Object.
	 */
    public static synchronized Object get(String ThreadkeyName){
    	return ( ThreadMap==null ? null : ThreadMap.get(ThreadkeyName));
    }

}
