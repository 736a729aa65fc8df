/*
 * Runs background work on single-thread executors keyed by name and shared by every task with that
 * name. Tasks with the same name run one at a time in the order submitted, while tasks with
 * different names can run in parallel. execute submits doInBackground and keeps its Future, so
 * cancel can act on that submission later.
 */
package com.obrivel.game.net;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 在指定名称的线程中依次执行任务，同名的任务按提交顺序执行，可调用cancel方法取消执行
 */
public abstract class AsyncTaskEx<Params, Progress, Result>
{
	/**
	 * One executor per thread name, created when the name is first used and kept for the life of
	 * the process; the synchronized executor method is what guards this map.
	 */
	private static final HashMap<String, ExecutorService> executors = new HashMap<String, ExecutorService>();
	private final String mThreadName;
	private Future<?> mFuture;

	public AsyncTaskEx(String threadName)
	{
		mThreadName = threadName;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onCancelled()
	{
	}

	private static synchronized ExecutorService executor(final String threadName)
	{
		ExecutorService executor = executors.get(threadName);
		if (executor == null)
		{
			executor = Executors.newSingleThreadExecutor(new ThreadFactory()
			{
				@Override
				public Thread newThread(Runnable r)
				{
					Thread thread = new Thread(r, threadName);
					// Daemon threads do not keep the JVM running once other threads finish.
					thread.setDaemon(true);
					return thread;
				}
			});
			executors.put(threadName, executor);
		}
		return executor;
	}

	public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params)
	{
		mFuture = executor(mThreadName).submit(new Runnable()
		{
			@Override
			public void run()
			{
				doInBackground(params);
			}
		});
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning)
	{
		// onCancelled runs even when execute was never called or the work has already finished;
		// the result is false when there is no Future or it could not be cancelled.
		onCancelled();
		return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
	}
}
