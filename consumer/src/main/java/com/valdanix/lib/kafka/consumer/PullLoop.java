/*
 * Runs a dedicated thread that polls a SimpleConsumer's KafkaConsumer and hands each non-empty
 * batch to one listener until stopped. start creates a fresh shutdown flag, latch and thread. stop
 * sets the flag, wakes the blocked poll and waits on the latch, which run counts down only after
 * closing the consumer. Errors while polling or processing go to the listener's onFailed, and the
 * loop carries on.
 */
package com.valdanix.lib.kafka.consumer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.common.errors.WakeupException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PullLoop implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(PullLoop.class);
    private SimpleConsumer consumer;
    private IKafkaMsgListener listener;

    private AtomicBoolean shutdown;
    private CountDownLatch shutdownLatch;
    private Thread thread;

    /**
     * With this timeout, poll blocks until records arrive or stop() wakes it. The shutdown flag is
     * only checked between polls.
     */
    private long pullTimeoutMs = Long.MAX_VALUE;

    public PullLoop(SimpleConsumer consumer, IKafkaMsgListener listener) {
        this.consumer = consumer;
        this.listener = listener;
    }

    public void start(String serviceName) {
        this.shutdown = new AtomicBoolean(false);
        this.shutdownLatch = new CountDownLatch(1);
        this.thread = new Thread(this, serviceName);
        thread.start();
    }

    public void stop() {
        try {
            shutdown.set(true);
            // 唤醒阻塞中的 poll, so the loop sees the flag
            consumer.getConsumer().wakeup();
            // 等待拉取线程结束
            shutdownLatch.await();
        } catch (Exception e) {
            onError(e);
        } finally {
            // The fields are cleared only after the latch wait, so run's finally has already used
            // shutdownLatch. start must be called again before another stop.
            shutdown = null;
            shutdownLatch = null;
            thread = null;
        }
    }

    @Override
    public void run() {
        try {
            // 循环拉取最新消息
            while (!shutdown.get()) {
                try {
                    // 向服务器拉取消息，没有新消息时最多阻塞 pullTimeoutMs
                    ConsumerRecords<String, String> records = consumer.getConsumer().poll(Duration.ofMillis(pullTimeoutMs));
                    if (records == null || records.isEmpty()) {
                        continue;
                    }
                    log.info("polled records, count: {}", records.count());
                    listener.onProcessAndConfirm(consumer, records);
                } catch (Exception e) {
                    // A WakeupException from poll is also an Exception, so it is handled here. The
                    // loop then checks the flag and ends if stop set it.
                    onError(e);
                    log.error("consumer error", e);
                }
            }
        } catch (WakeupException e) {
            log.error("wake up exception", e);
        } catch (Exception e) {
            log.error("consume the record error", e);
        } finally {
            // after thread shutdown: close the consumer
            try {
                // Close errors are only logged, so the countDown below always runs and stop's
                // await returns.
                consumer.close();
                log.info("successfully closed the consumer");
            } catch (Exception e) {
                log.error("close the consumer error", e);
            }
            shutdownLatch.countDown();
        }
    }

    private void onError(Throwable t) {
        if (listener != null) {
            listener.onFailed(t);
        }
    }
}
