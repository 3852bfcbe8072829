/*
 * Runs queued requests one at a time over an event bus. Each RequestData is framed with the shared
 * pid and written out. A BehaviorSubject state machine then follows it, driven by write-done,
 * write-fail and read-done events. A 30-second session timeout and a 10-second ack timer trigger
 * resends. After three attempts an empty RespondData is posted. On completion the saved response
 * is posted and the next queued request starts.
 */
package oaf.datahub.session;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oaf.datahub.aio.RSSI;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;
import oaf.datahub.protocol.RespondData;

import org.scf4a.EventRSSI;
import org.scf4a.EventRead;
import org.scf4a.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class Session {

    /**
     * The session timeout restarts on every stage emitted into the subject, so it limits the
     * silence between stages, not the length of the whole exchange.
     */
    private final int SESSION_TIMEOUT_SECONDS = 30;
    private final int REQUEST_ACK_TIMEOUT_SECONDS = 10;
    private final int TRY_TIMES = 3;


    /**
     * Current request's stage stream; null until the first request is processed, which is why the
     * enqueue handler checks it.
     */
    private BehaviorSubject<LocalEvent> subject;
    private BehaviorSubject<LocalEvent> receive_ack_timeout = BehaviorSubject.create();

    private PackageUtils packageUtils;
    private RSSI rssi;

    /**
     * Shared by all requests; it must match byte 9 of incoming frames, and it is advanced on every
     * ACK sent and on every request that gives up.
     */
    private int pid = 0x00;
    private volatile boolean processing = false;
    private LinkedList<RequestData> fifo = new LinkedList<>();

    private byte[] instruction, params;
    private byte[] respond;

    /**
     * has_try_send counts attempts for the current request; step only numbers log lines.
     */
    private int has_try_send, step;

    /**
     * Rises with each data write done and falls with each ACK frame read, so an error ACK resends
     * only when no written frame is still awaiting its ACK.
     */
    private int request_reentered;
    private Logger log = LoggerFactory.getLogger(getClass().getSimpleName());
    private Logger logtime = LoggerFactory.getLogger("proto.time");
    private long ack_time;

    public Session() {
    }

    public void setPackageUtils(PackageUtils packageUtils) {
        this.packageUtils = packageUtils;
    }

    public void setRssi(RSSI rssi) {
        this.rssi = rssi;
    }

    /**
     * Enqueue first, then start only when idle or never started; otherwise the completion path of
     * the running request will poll this one.
     */
    public void onEventBackgroundThread(RequestData event) {
        synchronized (this.fifo) {
            this.fifo.add(event);
        }
        if (this.subject == null || !this.processing) {
            this.processHead();
        }
    }

    /**
     * Polling and the idle flag change under the queue lock, so an empty queue marks the session
     * idle and leaves the next enqueue to restart it.
     */
    private void processHead() {
        RequestData event;
        synchronized (this.fifo) {
            event = this.fifo.poll();
            if (event == null) {
                this.processing = false; // now at idle
                return;
            }
            this.processing = true;
        }
        // doInit resets the per-request counters and buffers before the new instruction and params
        // are loaded.
        doInit();
        this.instruction = event.getInstruction();
        this.params = event.getParams();
        this.log.trace("[{}]. receive Event: RequestData:{}.", this.step++, Arrays.toString(this.instruction));
        doProcess();
    }

    /**
     * Each call is one attempt. For example, attempts 1 to 3 resend, and the fourth call makes the
     * count 4 > 3, so the pid is advanced, an empty response is posted and the queue moves on.
     */
    private void doProcess() {
        this.has_try_send++;
        this.log.debug("doProcess pid {}, {}th times.", this.getPid(), this.has_try_send);
        if (this.has_try_send > TRY_TIMES) {
            this.addPid();
            EventBus.getDefault().post(new RespondData(this.instruction, new byte[0]));
            this.processHead();
            return;
        }
        // A fresh subject seeded with START replays it to the new subscriber at once, which makes
        // doNext write the frame.
        this.subject = BehaviorSubject.create(LocalEvent.START);
        this.subject.asObservable()
                .timeout(SESSION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .subscribe(new Action1<LocalEvent>() {
                    @Override
                    public void call(LocalEvent event) {
                        Session.this.log.trace("doNext:{}.", event);
                        Session.this.doNext(event);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Session.this.log.error("onError {}.", throwable.toString());
                        // Only session timeouts resend here; errors pushed in by the ack timer,
                        // write failure or error ACK paths resend from those paths.
                        if (throwable instanceof TimeoutException) {
                            Session.this.doProcess();
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        Session.this.log.debug("onComplete.");
                        Session.this.log.debug("Session instruction={},", Session.this.instruction);
                        Session.this.log.debug("Session respond={},", respond);
                        EventBus.getDefault().post(new RespondData(Session.this.instruction, respond));
                        Session.this.processHead();
                    }
                });
    }

    /**
     * Acts on each stage: START writes the request frame, the WAIT stages time the ack, and the
     * SEND stages reply to a received data frame.
     */
    private void doNext(LocalEvent event) {
        switch (event) {
            case START:
                byte[] msg = this.packageUtils.genRequestData(this.getPid(), this.instruction, this.params);
                this.log.debug("[{}]. send data: \n{}", this.step++, ByteUtils.byteArray2HexStringWithSpace(msg));
                EventBus.getDefault().post(new EventWrite.Data2Write(msg, EventWrite.TYPE.Data));
                break;
            case WAIT_ACK:
                ack_time = System.currentTimeMillis();
                break;
            case WAIT_DATA:
                if (rssi != null) {
                    // Turns the stored start time into elapsed milliseconds from write done to
                    // good ACK, logged when the RSSI event arrives.
                    ack_time = System.currentTimeMillis() - ack_time;
                    rssi.getRSSI();
                }
                
                break;
            case SEND_ACK:
                this.sendACK(true);
                break;
            case SEND_ACK_ERROR:
                this.sendACK(false);
                break;
        }
    }

    public void onEventMainThread(EventRSSI event) {
        // Maps dBm to a rough percentage, e.g. -70 becomes (30)*2 = 60 and -50 becomes 100.
        int rssi_percent = (event.getRssi() +100)*2 ;
        logtime.debug("{}/{}", ack_time, rssi_percent);
    }

    public void onEventBackgroundThread(EventWrite.L2WriteDone event) {
        this.log.debug("[{}]. receive Event: L2WriteDone", this.step++);
        switch (event.type) {
            case Data:
                this.request_reentered++;
                // A repeated write done after a good ACK must not drop the stage back to WAIT_ACK.
                if (this.subject.hasValue() && this.subject.getValue() == LocalEvent.WAIT_DATA) {
                    break;
                }
                this.subject.onNext(LocalEvent.WAIT_ACK);
                // On the last attempt no ack timer is started, and only the session timeout still
                // applies.
                if (has_try_send == TRY_TIMES) {
                    this.log.debug("[{}]. had receive ack ok, or last try!", this.step++);
                    break;
                }
                this.log.debug("[{}]. start receive ack timer: {}ms", this.step++, REQUEST_ACK_TIMEOUT_SECONDS);
                // The ack timer is a subject that only a received ACK completes; if 10 seconds
                // pass first, the session is failed and resent.
                this.receive_ack_timeout = BehaviorSubject.create(LocalEvent.START);
                this.receive_ack_timeout.asObservable().timeout(REQUEST_ACK_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .subscribe(new Action1<LocalEvent>() {
                            @Override
                            public void call(LocalEvent localEvent) {

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Session.this.subject.onError(new RuntimeException("Receive ACK timeout, try sned again:" + has_try_send));
                                Session.this.doProcess();
                            }
                        });
                break;
            // Our own ACK frame has been written, so the exchange completes and the stored
            // response is posted.
            case Ack:
                this.subject.onCompleted();
                break;
            default:
        }
    }

    public void onEventBackgroundThread(EventWrite.L2WriteFail event) {
        this.log.debug("[{}]. receive Event: L2WriteFail, onCompleted", this.step++);
        // The failed session is errored first, and the resend is delayed 200 ms.
        this.subject.onError(new RuntimeException("L2WriteFail, try sned again:" + has_try_send));
        Observable.timer(200, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                Session.this.doProcess();
            }
        });
    }

    /**
     * Frames shorter than 15 bytes or carrying another pid are dropped; byte 8 selects data (0) or
     * ACK (1), and bytes 10–11 hold the echoed instruction or the ACK status.
     */
    public void onEventBackgroundThread(EventRead.L1ReadDone event) {
        byte[] receiveData = event.getData();
        this.log.debug("msg package = \n{}", ByteUtils.byteArray2HexStringWithSpace(receiveData));
        if (receiveData.length < 15) {
            return;
        }
        if (this.pid != (receiveData[9] & 0xFF)) {
            return;
        }
        switch (receiveData[8]) {
            case 0:
                // A data frame must echo the first two instruction bytes, or it is not ours.
                if (receiveData[10] != instruction[0] || receiveData[11] != instruction[1]) {
                    return;
                }
                // A verified frame stores its payload and sends a positive ACK, and a bad frame
                // sends a negative one; either ACK advances the pid.
                if (this.packageUtils.verifyFrame(receiveData)) {
                    saveRespondData(this.packageUtils.extractRespondData(receiveData));
                    this.subject.onNext(LocalEvent.SEND_ACK);
                } else {
                    this.subject.onNext(LocalEvent.SEND_ACK_ERROR);
                }
                break;
            case 1:
                this.log.debug("[{}]. end receive ack timer completed", this.step++);
                // Stops the ack timer and cancels any pending write, since the device has
                // answered.
                this.receive_ack_timeout.onCompleted();
                EventBus.getDefault().post(new EventWrite.CancelWrite());
                this.request_reentered--;
                this.log.debug("Received ACK Status: {} {}", (char) receiveData[10], (char) receiveData[11]);
                if (receiveData[10] == PackageUtils.ERROR_SUCCESS[0] && receiveData[11] == PackageUtils.ERROR_SUCCESS[1]) {
                    // Setting the count to the limit means a later timeout gives up instead of
                    // resending.
                    this.has_try_send = TRY_TIMES;
                    // The reset command gets no data frame back, so the session completes as soon
                    // as it is acknowledged.
                    if (instruction[0] == PackageUtils.CMD_DEVICE_RESET_MPOS[0] && instruction[1] == PackageUtils.CMD_DEVICE_RESET_MPOS[1]) {
                        this.subject.onCompleted();
                    } else {
                        this.subject.onNext(LocalEvent.WAIT_DATA); //receive ack finished.
                    }
                } else {
                    this.subject.onError(new RuntimeException("Receive ACK Error Status, try send again:" + has_try_send));
                    if (this.request_reentered <= 0) {
                        this.doProcess();
                    }

                }
                break;
            default:
        }

    }

    private enum LocalEvent {
        START, WAIT_ACK, WAIT_DATA, WAIT_ACK_ERROR, SEND_ACK_ERROR, SEND_ACK
    }

    private void saveRespondData(byte[] bytes) {
        this.respond = bytes;
    }

    /**
     * Clears per-request state; respond stays null unless a verified data frame arrives, so a
     * completed reset posts a null response.
     */
    private void doInit() {
        this.has_try_send = 0;
        this.step = 0;
        this.request_reentered = 0;
        this.instruction = new byte[0];
        this.params = new byte[0];
        this.respond = null;
    }

    private void sendACK(boolean ok) {
        // The ACK carries the current pid, and the pid is then advanced so the next request uses a
        // new one.
        byte[] msg = this.packageUtils.newRespondFrameACK(this.getPid(), ok);
        this.addPid();
        this.log.debug("send ACK: \n{}.", ByteUtils.byteArray2HexStringWithSpace(msg));
        EventBus.getDefault().post(new EventWrite.Data2Write(msg, EventWrite.TYPE.Ack));
    }

    private synchronized byte getPid() {
        return (byte) this.pid;
    }

    private synchronized void addPid() {
        // Wraps after 255, e.g. 255 → 0, keeping the value within one unsigned byte.
        if (this.pid >= 255)
            this.pid = 0x00;
        else this.pid += 1;
    }

}
