package com.xh.judicature.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.xh.judicature.SifaApplication;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs UpdateTask jobs one at a time on a single-thread executor; at most one task per class name
 * is queued or running, tracked in tasks.
 */
public class SynchronizeService extends Service {

	LinkedList<UpdateTaskThread> tasks = new LinkedList<SynchronizeService.UpdateTaskThread>();
	SifaApplication application;
	Thread workThread;
	ThreadPoolExecutor threadPoolExecutor;
	UpdateTaskThread currTask;
	boolean isRunning;

	@Override
	public void onCreate() {
		isRunning = true;
		workThread = new Thread(workThread);
		workThread.setDaemon(false);
		application = (SifaApplication) getApplication();
		threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	}
	
	@Override
	public void onDestroy() {
		isRunning = false;
		threadPoolExecutor.shutdownNow();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	private final ISynchronizeService.Stub mBinder = new ISynchronizeService.Stub() {
		
		@Override
		public boolean submit(String cls) throws RemoteException {
			synchronized (tasks) {
				if (checkTask(cls) == null) {
					createTask(cls);
					return true;
				}
			}
			return false;
		}
		
		@Override
		public boolean remove(String cls) throws RemoteException {
			synchronized (tasks) {
				UpdateTaskThread task = checkTask(cls);
				if (task != null) {
					if (task == currTask) {
						// Interrupt the running task and requeue the pending ones on a fresh executor
						List<Runnable> leftoverTasks = threadPoolExecutor.shutdownNow();
						threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
						for (Runnable runnable : leftoverTasks) {
							threadPoolExecutor.execute(runnable);
						}
						return true;
					} else {
						// A queued task is taken off the executor too, so it never runs.
						threadPoolExecutor.remove(task);
						tasks.remove(task);
					}
				}
			}
			return true;
		}
	};

	/**
	 * Called only while holding the list lock; matches on the wrapped task's fully qualified class
	 * name.
	 */
	private UpdateTaskThread checkTask(String clsName) {
		for (UpdateTaskThread task : tasks) {
			if (task.updateTask.getClass().getName().equals(clsName)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Only DBUpdate, AutoLoginTask and CheckVipTask are recognised; any other name creates
	 * nothing. The task is listed before execute so checkTask sees it at once.
	 */
	private void createTask(String clsName) {
		UpdateTaskThread task = null;
		if (DBUpdate.class.getName().equals(clsName)) {
			task = new UpdateTaskThread(new DBUpdate());
		} else if (AutoLoginTask.class.getName().equals(clsName)) {
			task = new UpdateTaskThread(new AutoLoginTask());
		}else if (CheckVipTask.class.getName().equals(clsName)) {
			task = new UpdateTaskThread(new CheckVipTask());
		}
		if (task!=null) {
			tasks.addLast(task);
			threadPoolExecutor.execute(task);
		}
		
	}

	class UpdateTaskThread implements Runnable {
		UpdateTask updateTask;

		public UpdateTaskThread(UpdateTask updateTask) {
			this.updateTask = updateTask;
		}

		@Override
		public void run() {
			try {
				// Set before the work starts so remove can tell this task is the one in progress.
				currTask = this;
				if (updateTask.isDoWork(application)) {
					updateTask.doWork();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Clearing currTask and delisting under the lock keeps submit and remove from
				// treating a finished task as live. currTask is left alone when a requeued task
				// already runs in its place.
				synchronized (tasks) {
					if (currTask == this)
						currTask = null;
					tasks.remove(this);
				}
			}
		}
	}
}
