package com.ixmeno.lib.exchange.base;

import com.ixmeno.lib.exchange.common.Dates;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Класс для запуска задач в фоновом пуле нитей */

public class UICommander {
	/**
	 * Sized to the processor count. The pool is recreated lazily after an idle shutdown.
	 */
	private static ScheduledExecutorService oExecutor = null; //пул нитей для выполнения задач, создаётся при первом вызове
	private static long nLast = 0;
	
	/**Добавить в очередь*/
	public static synchronized void execute(Runnable oRunnable) {
		if ( oRunnable!= null )
		{
			if ( oExecutor == null ) oExecutor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
			oExecutor.submit(oRunnable);
			nLast = Dates.getTimeNow();
			// Each call schedules its own idle check, 6 minutes ahead.
			oExecutor.schedule(oKillTask,  360000L, TimeUnit.MILLISECONDS); //проверить простой через 6 минут
		}
	}
	
	
	private static Runnable oKillTask = new Runnable() { //наблюдаем, давно ли не было вызова, и если что, убиваем поток
		public void run() {
			// Shuts down only if no task was queued in the last 5 minutes. The next execute then
			// builds a new pool.
			synchronized (UICommander.class) { // not while execute uses the pool
				if ( nLast <  Dates.getTimeNow() - 300000L )
				{
					oExecutor.shutdown();
					oExecutor = null;
				}
			}
		}
	};
}
