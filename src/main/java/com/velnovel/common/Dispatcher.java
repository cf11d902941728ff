/*
 * Routes Runnables to one of three thread pools or to the main thread, through a single instance
 * created on first use of getInstance. Callers pick the target by kind of work: exeOnIO,
 * exeOnCompute, exeOnOneThread or exeOnUI. All pools queue tasks in an unbounded FIFO queue and
 * name their threads after the pool. The instance holds them for the life of the process, so each
 * pool is created once.
 */
package com.velnovel.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统一的线程调度中心
 */
public final class Dispatcher {

    /**
     * CPU的核心数
     */
    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();

    /**
     * 核心线程池的数量，线程池动态调整
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * 最大线程池的数量，线程池动态调整
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * 用来处理耗时操作的线程池
     */
    private final ExecutorService mComputeExecutor;
    /**
     * 用来处理IO的线程池
     */
    private final ExecutorService mIOExecutor;

    /**
     * 单线程线程池，用于特殊情况
     */
    private final ExecutorService mOneThreadExecutor;

    /**
     * UI线程的Handler
     */
    private final Handler mUIHandler;
    /**
     * 线程调度器的单例模式
     */
    private static volatile Dispatcher sInstance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * each building a Dispatcher.
     */
    public static Dispatcher getInstance() {
        if (sInstance == null) {
            synchronized (Dispatcher.class) {
                if (sInstance == null) {
                    sInstance = new Dispatcher();
                }
            }
        }
        return sInstance;
    }

    private Dispatcher() {
        // A core size of 0 with a 60-second keep-alive lets every IO thread end after sitting
        // idle, so this pool holds no threads while no IO work arrives.
        mIOExecutor = new ThreadPoolExecutor(0,
                MAXIMUM_POOL_SIZE, 60,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                newThreadFactory("IO Dispatcher", false));
        // Up to CORE_POOL_SIZE compute threads stay alive while idle; the one-second keep-alive
        // only applies to threads above that count.
        mComputeExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                1,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                newThreadFactory("Compute Dispatcher", false));
        // One thread and a FIFO queue, so tasks given to exeOnOneThread run one at a time in the
        // order they were submitted.
        mOneThreadExecutor = new ThreadPoolExecutor(1, 1,
                0,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                newThreadFactory("One Thread Dispatcher", false));
        // Bound to the main Looper rather than the caller's, so exeOnUI reaches the main thread
        // whichever thread calls it.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 构造一个新线程的Factory
     *
     * @param name           线程的名称
     * @param daemonIsNeeded 为true表示该线是守护线程
     */
    private static ThreadFactory newThreadFactory(final String name,
                                                  final boolean daemonIsNeeded) {
        // Every thread from one factory gets the same name, e.g. all IO threads are called "IO
        // Dispatcher". All three pools pass false, so their threads are non-daemon.
        return new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemonIsNeeded);
                return result;
            }
        };
    }

    /**
     * 执行IO操作
     */
    public void exeOnIO(Runnable runnable) {
        try {
            // An OutOfMemoryError thrown here is caught: its stack trace is printed and a
            // collection is requested, and the caller sees no exception. Other errors from execute
            // still reach the caller.
            mIOExecutor.execute(runnable);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    /**
     * 执行大量能够的计算
     */
    public void exeOnCompute(Runnable runnable) {
        // Unlike exeOnIO, nothing is caught here, so any error from execute goes straight to the
        // caller.
        mComputeExecutor.execute(runnable);
    }

    /**
     * 在一个单线程线程池上执行
     */
    public void exeOnOneThread(Runnable runnable) {
        mOneThreadExecutor.execute(runnable);
    }

    /**
     * 在主线上执行
     */
    public void exeOnUI(Runnable runnable) {
        // post only enqueues, so the runnable runs later even when called on the main thread. The
        // boolean result of post is dropped.
        mUIHandler.post(runnable);
    }

}
