/*
 * Creates, looks up and unregisters named workers for either runner kind.
 */
package jcf.batch;

public interface WorkerManager {
	
	public Worker create(String name, Runner runner);
	
	public Worker create(String name, BatchRunner runner);
	
	public Worker get(String name);
	
	public boolean remove(String name);

}
