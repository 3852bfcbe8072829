/*
 * Runs queued RequestData events one at a time as a request/ack/response exchange over EventBus.
 * Each attempt builds a frame with PackageUtils, posts it as a Data2Write, and tracks progress in
 * a BehaviorSubject of SessionState. Its subscriber acts on each state through handleState, while
 * write-done, write-fail and L1ReadDone events push new states into it. A 60-second gap between
 * states and a 2-second ack timer both lead back to sendRequest, which gives up after maxRetries
 * attempts by posting an empty RequestDone. Completing the state stream posts the response and
 * calls processNext, so callers only post requests and wait for RequestDone.
 */
package oaf.datahub.session;

import android.os.OperationCanceledException;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;
import oaf.datahub.protocol.RequestDone;
import oaf.datahub.transport.SessionListener;

import org.scf4a.Event;
import org.scf4a.EventRSSI;
import org.scf4a.EventRead;
import org.scf4a.EventWrite;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class RequestSession {
	private PackageUtils packageUtils;
	/**
	 * Attempt number for the current request; sendRequest raises it before each attempt, and
	 * reset() or giving up sets it back to 0.
	 */
	private int retryCount;
	private byte[] instruction;
	private byte[] params;

	/**
	 * Ack timer for one attempt, created after a data write completes; completing it when an ack
	 * frame arrives stops its 2000 ms timeout.
	 */
	private PublishSubject<SessionState> ackSubject;
	/**
	 * State stream of the current attempt, replaced on every sendRequest; its completion delivers
	 * the result, and only a TimeoutException error makes its own handler resend.
	 */
	private BehaviorSubject<SessionState> stateSubject;
	private Subscription retryTimer;
	private final int timeoutSeconds = 60;
	private final int ackTimeoutMillis = 2000;
	private final int maxRetries = 3;
	private int logSeq;
	/**
	 * Current packet id, kept in 0..255 by incrementPacketId and compared with byte 9 of every
	 * incoming frame.
	 */
	private int packetId = 0;
	private byte[] respond;
	private SessionListener listener;

	/**
	 * Data writes completed minus ack frames received; an ack with an error status resends at once
	 * only when this has dropped to 0 or below.
	 */
	private int pendingWrites;
	/**
	 * Holds the time WAIT_ACK was entered, then the elapsed milliseconds once WAIT_DATA is reached
	 * with a listener set; it is only logged with RSSI events.
	 */
	private long ackStartTime;

	public void setPackageUtils(PackageUtils packageUtils) {
		this.packageUtils = packageUtils;
	}

	public void setListener(SessionListener listener) {
		this.listener = listener;
	}

	/**
	 * States pushed into stateSubject: START sends the request frame, SEND_ACK and SEND_ACK_ERROR
	 * send a positive or negative ack, WAIT_ACK stamps the time and WAIT_DATA notifies the
	 * listener.
	 */
	private enum SessionState {
		START,
		WAIT_ACK,
		WAIT_DATA,
		WAIT_ACK_ERROR,
		SEND_ACK_ERROR,
		SEND_ACK
	}

	/**
	 * Volatile because it is read and written from different EventBus threads.
	 */
	private volatile boolean busy = false;

	//临时保存检测的指令
	private LinkedList<RequestData> requestQueue = new LinkedList<>();

	/**
	 * A reset instruction first empties the queue, ends the ack timer and fails the live state
	 * stream, then is queued like any other request. Because busy is cleared, the reset starts at
	 * once.
	 */
	public void onEventBackgroundThread(RequestData event) {
		if (Arrays.equals(event.getInstruction(),PackageUtils.CMD_DEVICE_RESET_MPOS)) {
			LogUtils.info("收到重置请求");
			synchronized (this) {
				requestQueue.clear();
			}
			if (ackSubject!=null){
				ackSubject.onCompleted();
			}
			if (stateSubject!=null){
				// The error is not a TimeoutException, so the dropped request is neither resent
				// nor answered with RequestDone.
				stateSubject.onError(new RuntimeException("reset pos"));
			}
			reset();
			busy=false;
		}
		synchronized (this) {
			requestQueue.add(event);
		}
		// start processing when no request is in progress
		if (stateSubject == null || !busy) processNext();
	}

	/**
	 * An empty queue clears busy, which lets the next incoming RequestData start processing.
	 * reset() runs before the fields are copied, so each request starts with retryCount 0 and the
	 * full number of attempts.
	 */
	private void processNext() {
		final RequestData data;
		synchronized (this) {
			data = requestQueue.poll();
		}
		if (data == null) {
			busy = false;
			return;
		}
		busy = true;
		reset();
		instruction = data.getInstruction();
		params = data.getParams();
		LogUtils.trace("[{}]. receive Event: RequestData:{}.", logSeq++, ByteUtils.byteArray2HexString(instruction));
		sendRequest();
	}

	/**
	 * Each call is one attempt. With maxRetries 3, calls one to three send the frame; the fourth
	 * call resets the counter, skips the packet id past the unanswered one, posts RequestDone with
	 * an empty response and moves to the next request.
	 */
	private void sendRequest() {
		retryCount++;
		LogUtils.debug("doProcess pid {}, {}th times.", getPacketId(), retryCount);
		if (retryCount > maxRetries) {
			retryCount = 0;
			incrementPacketId();
			EventBus.getDefault().post(new RequestDone(instruction, new byte[0]));
			processNext();
			return;
		}

		// The subject starts at START, so subscribing delivers START at once and handleState sends
		// the frame. The timeout fires when no new state arrives for 60 seconds.
		stateSubject = BehaviorSubject.create(SessionState.START);
		stateSubject.asObservable()
						.timeout(timeoutSeconds, TimeUnit.SECONDS)
						.subscribe(new Action1<SessionState>() {
							@Override public void call(SessionState sessionState) {
								onNext(sessionState);
							}

							public void onNext(SessionState state) {
								LogUtils.trace("doNext:{}.", state);
								handleState(state);
							}
						}, new Action1<Throwable>() {
							@Override public void call(Throwable throwable) {
								onError(throwable);
							}

							// Other errors come from the ack timer, write failure, ack error
							// status, reset or disconnect paths, which each resend themselves or
							// not at all.
							public void onError(Throwable e) {
								LogUtils.error("onError {}.", e.toString());
								if (e instanceof TimeoutException) {
									sendRequest();
								}
							}
						}, new Action0() {
							@Override
							public void call() {
								LogUtils.debug("onComplete.");
								if ((instruction[0]==PackageUtils.CMD_DEVICE_RESET_MPOS[0]&& instruction[1]==PackageUtils.CMD_DEVICE_RESET_MPOS[1])
										|| (instruction[0]==PackageUtils.CMD_SHOW_MULTI_LINE[0]&& instruction[1]==PackageUtils.CMD_SHOW_MULTI_LINE[1])){
									incrementPacketId();
									processNext();
								}else {
									LogUtils.debug("Session instruction={},",ByteUtils.byteArray2HexString(instruction));
									LogUtils.debug("Session respond={},",ByteUtils.byteArray2HexString(respond));
									TraceRecorder.getInstance().record(ByteUtils.combineBytes(instruction,respond));
									EventBus.getDefault().post(new RequestDone(instruction, respond));
									processNext();
								}
							}
						});
	}

	private void handleState(SessionState state) {
		switch (state) {
			case START:
				// The frame carries the current packet id; the write layer answers with
				// L2WriteDone or L2WriteFail, which drive the next states.
				byte[] data = packageUtils.genRequestData(getPacketId(),instruction, params);
				LogUtils.debug("[{}]. send data: \n{}", logSeq++, ByteUtils.byteArray2HexStringWithSpace(data));
				TraceRecorder.getInstance().record(ByteUtils.combineBytes(instruction,params));
				EventBus.getDefault().post(new EventWrite.Data2Write(data, EventWrite.TYPE.Data));
				break;
			case SEND_ACK_ERROR:
				sendAck(false);
				break;
			case SEND_ACK:
				sendAck(true);
				break;
			case WAIT_ACK:
				ackStartTime = System.currentTimeMillis();
				break;
			case WAIT_DATA:
				if (null != listener) {
					// Turns the stamp taken at WAIT_ACK into the milliseconds spent waiting for
					// the ack.
					ackStartTime = System.currentTimeMillis() - ackStartTime;
					listener.onWaitData();
				}
				break;
		}
	}

	public void onEventMainThread(EventRSSI event){
		int rssi = event.getRssi();
		// Maps the RSSI value linearly, e.g. -70 becomes (−70+100)*2 = 60.
		rssi = (rssi + 100) * 2;
		LogUtils.debug("{}/{}", ackStartTime, rssi);
	}

	/**
	 * For Data writes, the write is counted, and no new ack timer starts if an ack already moved
	 * the session to WAIT_DATA. For Ack writes, the session completes unless the ack sent was
	 * negative.
	 */
	public void onEventBackgroundThread(EventWrite.L2WriteDone event) {
		LogUtils.debug("[{}]. receive Event: L2WriteDone", logSeq++);
		switch (event.type) {
			case Data:
				pendingWrites++;
				if (stateSubject.hasValue() && stateSubject.getValue() == SessionState.WAIT_DATA) {
					return;
				}
				stateSubject.onNext(SessionState.WAIT_ACK);
				// On the last attempt no ack timer starts, so only the 60-second state timeout can
				// lead to sendRequest, which then gives up.
				if (this.retryCount == maxRetries) {
					LogUtils.debug("[{}]. had receive ack ok, or last try!", logSeq++);
				} else {
					LogUtils.debug("[{}]. start receive ack timer: {}ms", logSeq++, ackTimeoutMillis);
					// This subject never emits; an ack frame completes it, and otherwise the
					// timeout fails it after 2000 ms. That fails the state stream and sends a new
					// attempt.
					ackSubject = PublishSubject.create();
					ackSubject.asObservable()
									.timeout(ackTimeoutMillis, TimeUnit.MILLISECONDS)
									.subscribe(new Action1<SessionState>() {
										@Override public void call(SessionState sessionState) {
											onNext(sessionState);
										}

										public void onNext(SessionState state) {
										}
									}, new Action1<Throwable>() {
										@Override public void call(Throwable throwable) {
											onError(throwable);
										}

										public void onError(Throwable throwable) {
											LogUtils.debug("throwable:{}", throwable);
											if (throwable instanceof TimeoutException) {
												stateSubject.onError(new RuntimeException("Receive ACK timeout, try send again:" + retryCount));
												sendRequest();
											}
										}
									});
				}
				break;
			case Ack:
				// A positive ACK was written; completing the session delivers the response.
				if (stateSubject.getValue() != SessionState.SEND_ACK_ERROR) {
					stateSubject.onCompleted();
				}
				break;
		}
	}

	/**
	 * Fails the state stream, whose handler does not resend non-timeout errors, then resends after
	 * 200 ms. retryTimer is kept so a success ack or a disconnect can cancel that resend.
	 */
	public void onEventBackgroundThread(EventWrite.L2WriteFail event) {
		LogUtils.debug("[{}]. receive Event: L2WriteFail, onCompleted", logSeq++);
		stateSubject.onError(new RuntimeException("L2WriteFail, try send again:" + retryCount));
		retryTimer = Observable.timer(200, TimeUnit.MILLISECONDS)
						.subscribe(new Action1<Long>() {
							@Override public void call(Long tick) {
								onTick(tick);
							}

							public void onTick(Long tick) {
								sendRequest();
							}
						});

	}

	/**
	 * Frames shorter than 15 bytes, the smallest frame FrameReader can build, are ignored. Byte 9
	 * must equal the packet id, and byte 8 selects a response (0) or an ack (1).
	 */
	public void onEventBackgroundThread(EventRead.L1ReadDone event) {
		byte[] data = event.getData();
		if (data.length < 15) {
			return;
		}
		if (this.packetId != (data[9] & 0xFF)) {
			LogUtils.error("pid {},recv pid {},recv err pid", this.packetId, data[9]);
			return;
		}
		switch (data[8]) {
			case 0:
				// A response must echo the two instruction bytes in bytes 10 and 11.
				if (data[10] != instruction[0] || data[11] != instruction[1]) {
					LogUtils.error("recv err cmd");
					return;
				}
				if (packageUtils.verifyFrame(data)) {
					setRespond(packageUtils.extractRespondData(data));
					// If the state stream already ended in an error, for example because the ack
					// timer fired before this response came, a fresh stream starting at SEND_ACK
					// still acknowledges and delivers the response. Otherwise SEND_ACK goes into
					// the live stream.
					if (stateSubject.hasThrowable()) {
						stateSubject = BehaviorSubject.create(SessionState.SEND_ACK);
						stateSubject.asObservable()
										.timeout(timeoutSeconds, TimeUnit.SECONDS)
										.subscribe(new Action1<SessionState>() {
											@Override public void call(SessionState sessionState) {
												onNext(sessionState);
											}

											public void onNext(SessionState state) {
												LogUtils.trace("doNext:{}.", state);
												handleState(state);
											}
										}, new Action1<Throwable>() {
											@Override public void call(Throwable throwable) {
												onError(throwable);
											}

											public void onError(Throwable e) {
												LogUtils.error("onError {}.", e.toString());
												if (e instanceof TimeoutException) {
													sendRequest();
												}
											}
										}, new Action0() {
											@Override public void call() {
												LogUtils.debug("onComplete.");
												LogUtils.debug("Session instruction={},", instruction);
												LogUtils.debug("Session respond={},", respond);
												LogUtils.debug("receive data = \n{}", ByteUtils.byteArray2HexStringWithSpace(respond));
												EventBus.getDefault().post(new RequestDone(instruction, respond));
												TraceRecorder.getInstance().record(ByteUtils.combineBytes(instruction,respond));
												processNext();
											}
										});
					}else {
						stateSubject.onNext(SessionState.SEND_ACK);
					}
				} else {
					LogUtils.error("verifyFrame err");
					// A response failing verifyFrame is answered with a negative ack, and respond
					// keeps its earlier value.
					stateSubject.onNext(SessionState.SEND_ACK_ERROR);
				}
				break;
			case 1:
				LogUtils.debug("receive ack data = \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
				LogUtils.debug("[{}]. end receive ack timer completed", logSeq++);
				ackSubject.onCompleted();
				EventBus.getDefault().post(new EventWrite.CancelWrite());
				pendingWrites--;
				LogUtils.debug("Received ACK Status: {} {}", (char) data[10], (char) data[11]);
				// Bytes 10 and 11 carry the ack status. Success cancels any pending 200 ms resend,
				// then finishes at once for reset and show-multi-line, or waits for the response
				// otherwise.
				if (data[10] == PackageUtils.ERROR_SUCCESS[0] && data[11] == PackageUtils.ERROR_SUCCESS[1]) {
					LogUtils.error("ERROR_SUCCESS.");
					if(retryTimer!=null && !retryTimer.isUnsubscribed()){
						LogUtils.debug("取消重发");
						retryTimer.unsubscribe();
					}
					if ((instruction[0]==PackageUtils.CMD_DEVICE_RESET_MPOS[0] && instruction[1]==PackageUtils.CMD_DEVICE_RESET_MPOS[1])
							|| (instruction[0]==PackageUtils.CMD_SHOW_MULTI_LINE[0] && instruction[1]==PackageUtils.CMD_SHOW_MULTI_LINE[1])){
						//复位指令收到ack时 不需要结果和ack 可以触发执行下一条
						stateSubject.onCompleted();
					}else {
						stateSubject.onNext(SessionState.WAIT_DATA);
					}
				} else {
					// Example: two data writes completed and one ack received leave pendingWrites
					// at 1, so no resend happens here.
					stateSubject.onError(new RuntimeException("Receive ACK Error Status, try send again:" + retryCount));
					if (pendingWrites <= 0)
						sendRequest();
				}
				break;
		}
	}

	private void setRespond(byte[] respond) {
		this.respond = respond;
	}

	/**
	 * Clears only per-request state; packetId keeps counting across requests.
	 */
	private void reset() {
		retryCount = 0;
		logSeq = 0;
		pendingWrites = 0;
		instruction = new byte[0];
		params = new byte[0];
	}

	/**
	 * The ack uses the current id and then advances it, so the next attempt or request gets a new
	 * id. It is posted as an Ack write, whose write-done completes the session.
	 */
	private void sendAck(boolean result) {
		byte[] data = packageUtils.newRespondFrameACK(getPacketId(), result);
		incrementPacketId();
		LogUtils.debug("send ACK: \n{}.", ByteUtils.byteArray2HexStringWithSpace(data));
		EventBus.getDefault().post(new EventWrite.Data2Write(data, EventWrite.TYPE.Ack));
	}

	/**
	 * Only the low 8 bits are returned, so 255 becomes the byte -1.
	 */
	private synchronized byte getPacketId() {
		return (byte) packetId;
	}

	private synchronized void incrementPacketId() {
		// Wraps from 255 to 0, matching the unsigned byte 9 compared in L1ReadDone.
		if (packetId >= 0xFF) {
			packetId = 0;
		} else {
			packetId++;
		}
	}

	/**
	 * Returns the packet id to 0, marks the session idle and swaps in an empty queue; subjects and
	 * timers are left as they are.
	 */
	public void restart(){
		packetId=0;
		busy=false;
		requestQueue = new LinkedList<>();
		LogUtils.debug("reset Mpos restart!");
	}
	
	/**
	 * Acts only while a request runs. Setting retryCount to maxRetries makes any later sendRequest
	 * call give up at once. The OperationCanceledException is not a timeout, so the state handler
	 * does not resend.
	 */
	public void onEvent(Event.Disconnected event){
		LogUtils.error("蓝牙已断开");
		if (busy) {
			if(retryTimer!=null){
				retryTimer.unsubscribe();
			}
			requestQueue.clear();
			retryCount=maxRetries;
			if (ackSubject!=null){
				ackSubject.onCompleted();
			}
			if (stateSubject!=null){
				stateSubject.onError(new OperationCanceledException("蓝牙断开取消本次处理"));
			}
		}
	}
}
