/*
 * Adds retries and a timeout around a single WriteL0 write. write stages the bytes on l0 and
 * builds a new BehaviorSubject seeded with START, so subscribing triggers the first l0.write at
 * once. Each L0WriteFail either emits NEXT for another attempt or, on the third failure, errors
 * the subject, which posts L1WriteFail. An L0WriteDone completes the subject and posts
 * L1WriteDone.
 */
package oaf.datahub.aio;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.scf4a.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class WriteL1 {
    private static final long WRITE_TIMEOUT = 1000;
    private static final int TRY_TIMES = 3;
    private WriteL0 l0;
    private BehaviorSubject<LocalEvent> subject = BehaviorSubject.create(LocalEvent.START);
    private Subscription subscription;
    private int hastry;
	/**
	 * Used only as the first number in log tags; step is the second.
	 */
	public static int prefix = 1;
    private int step;
    private Logger log = LoggerFactory.getLogger("aio.write.l1");

    private enum LocalEvent {
        START, NEXT
    }

    public void setL0(WriteL0 l0) {
        this.l0 = l0;
    }

    public void write(byte[] data) {
        doInit();
        log.trace("[{}-{}]. set write data:{}", prefix, step++, Arrays.toString(data));
        l0.setData(data);
        doWrite();
    }

    public void onEventBackgroundThread(EventWrite.L0WriteDone done) {
        subject.onCompleted();
        log.trace("[{}-{}]. send Event: L1WriteDone", prefix, step++);
        EventBus.getDefault().post(new EventWrite.L1WriteDone());
    }

    public void onEventBackgroundThread(EventWrite.L0WriteFail fail) {
		log.warn("[{}-{}]. write operation was initiated fail, retry {}th time(s)", prefix, step++, hastry);
        hastry++;
        // Worked case: three failures in a row give hastry 1 and then 2, each emitting NEXT, and
        // then 3, which errors. So l0.write runs at most three times.
        if (hastry >= TRY_TIMES) {
            subject.onError(new RuntimeException("had tried " + TRY_TIMES + " times"));
        } else{
            subject.onNext(LocalEvent.NEXT);
		}
    }

    private void doInit() {
        step = 0;
        hastry = 0;
    }
    private void doWrite() {
        // The previous subscription is dropped so its timeout cannot post L1WriteFail during this
        // new write.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subject = BehaviorSubject.create(LocalEvent.START);
        // The timeout errors the subject if 1000 ms pass after an emission with no further
        // emission or completion, and that also produces L1WriteFail.
        subscription = subject.asObservable().timeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS).subscribe(
                new Action1<LocalEvent>() {
                    @Override
                    public void call(LocalEvent event) {
                        boolean ret = l0.write();
                        if (ret) {
                            log.trace("[{}-{}]. write operation was initiated successfully", prefix,  step++);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        log.error("WriteL1 onError", throwable);
                        log.trace("[{}-{}]. send Event: L1WriteFail", prefix, step++);
                        EventBus.getDefault().post(new EventWrite.L1WriteFail());
                    }
                });
    }

}
