/*
 * Creates the task manager, sets a one-second timer interval, starts its interval timer and then
 * runs it.
 */
package teldevex;

import java.net.SocketException;

public class Test {

	static MyTask manager;

	public static void main(String[] args) {

		try {


			manager = new MyTask();
			manager.timer_interval_ms = 1000;
			manager.intervalTimerStart();
			manager.run();

		} catch (SocketException e1) {
			e1.printStackTrace();
		}
	}
}
