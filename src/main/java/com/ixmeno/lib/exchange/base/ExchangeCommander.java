package com.ixmeno.lib.exchange.base;

import com.ixmeno.lib.exchange.base.common.Passport;
import com.ixmeno.lib.exchange.common.Dates;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**Класс для отложенного выполнения задач*/
public class ExchangeCommander {
	public static Passport oPassport = null;
	/**
	 * Three threads shared by all delayed tasks. The pool is recreated after an idle shutdown.
	 */
	static ScheduledExecutorService oExecutor = null; //пул нитей для выполнения отложенных задач, создаётся при первом вызове
	static long nLast = 0;
	
	/**Добавить в очередь*/
	public static synchronized void execute(Runnable oRunnable, long nDelay) {
		if (oRunnable != null) {
			if (oExecutor == null) oExecutor = Executors.newScheduledThreadPool(3);
			if (nDelay == 0) oExecutor.submit(oRunnable);
			else oExecutor.schedule(oRunnable, nDelay, TimeUnit.MILLISECONDS); //ставим в очередь на выполнение
			nLast = Dates.getTimeNow();
			// The idle check fires 6 minutes after the task's own delay. It shuts the pool down
			// only if no execute call came in the last 5 minutes.
			oExecutor.schedule(oKillTask, 360000L + nDelay, TimeUnit.MILLISECONDS); //проверить простой через 6 минут после выполнения
		}
	}
	
	private static Runnable oKillTask = new Runnable() { //наблюдаем, давно ли не было вызова, и если что, убиваем поток
		@Override
		public void run() {
			synchronized (ExchangeCommander.class) { // not while execute uses the pool
				if (nLast < Dates.getTimeNow() - 300000L) {
					oExecutor.shutdown();
					oExecutor = null;
				}
			}
		}
	};
}
