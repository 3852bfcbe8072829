/*
 * Splits a Data2Write payload into 20-byte packs and sends them one at a time through WriteL1,
 * moving on only when L1WriteDone arrives. Each payload gets its own BehaviorSubject to drive the
 * sequence: START sends the first pack, NEXT sends each later one, and completion posts
 * L2WriteDone with the payload's type. An error posts L2WriteFail unless it came from CancelWrite.
 */
package oaf.datahub.aio;

import android.accounts.OperationCanceledException;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.scf4a.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class WriteL2 {
    public final static int L1_PACK_SIZE = 20;
	public static int prefix = 2;
    private WriteL1 l1;
    private BehaviorSubject<LocalEvent> subject = BehaviorSubject.create(LocalEvent.START);
    /**
     * count is the pack index, used only in logs; offset is where the current pack starts in data.
     */
    private int count = 0, offset = 0, step;
    private EventWrite.TYPE type;
    private byte[] data;
    private Logger log = LoggerFactory.getLogger("aio.write.l2");

    private enum LocalEvent {
        START, NEXT
    }

    public void setL1(WriteL1 l1) {
        this.l1 = l1;
    }

    private void doInit() {
        step = 0;
        count = 0;
        offset = 0;
    }

    private void doWrite() {
        int length = offset + L1_PACK_SIZE;
        if (length > data.length) {
            length = data.length;
        }
        log.trace("[{}-{}]. write pack:{}", prefix, step++, count);
        l1.write(Arrays.copyOfRange(data, offset, length));
    }

    private void write(byte[] data) {
        // Ends any unfinished sequence for a previous payload before this one starts; that
        // sequence's error handler then posts L2WriteFail.
        subject.onError(new RuntimeException("WriteL2.write has been reentered!"));
        doInit();
        this.data = data;

        log.trace("[{}-{}]. set write data:{}", prefix, step++, Arrays.toString(data));

        subject = BehaviorSubject.create(LocalEvent.START);
        // Because the subject is seeded with START, subscribing sends the first pack
        // synchronously.
        subject.asObservable().subscribe(
                new Action1<LocalEvent>() {
                    @Override
                    public void call(LocalEvent event) {
                        doWrite();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        log.error("L2Write", throwable);

                        if (!(throwable instanceof OperationCanceledException)) {
                            log.error("[{}-{}]. send Event: L2WriteFail", prefix, step++);
                            EventBus.getDefault().post(new EventWrite.L2WriteFail());
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        log.trace("[{}-{}]. send Event: L2WriteDone", prefix, step++);
                        EventBus.getDefault().post(new EventWrite.L2WriteDone(type));
                    }
                });
    }

    public void onEventBackgroundThread(EventWrite.Data2Write data) {
        // type is stored before write so that the completion handler reports the type of this
        // payload.
        type = data.type;

        write(data.data);
    }

    public void onEventBackgroundThread(EventWrite.CancelWrite cancel) {
        subject.onError(new OperationCanceledException("CancelWrite"));
    }

    public void onEventBackgroundThread(EventWrite.L1WriteDone done) {
        // L1WriteDone events that arrive after completion, failure or cancel are ignored, so they
        // cannot move offset.
        if (subject.hasCompleted() || subject.hasThrowable()) return;

        // Worked case: 45 bytes go out as packs 0-20, 20-40 and 40-45, and the third L1WriteDone
        // sees 40+20 >= 45 and completes. An empty payload sends one empty pack.
        if (offset + L1_PACK_SIZE >= data.length) {
            subject.onCompleted();
        } else {
            count++;
            offset += L1_PACK_SIZE;
            subject.onNext(LocalEvent.NEXT);
        }
    }

    public void onEventBackgroundThread(EventWrite.L1WriteFail fail) {
        subject.onError(new RuntimeException("L1WriteFail"));
    }
}
