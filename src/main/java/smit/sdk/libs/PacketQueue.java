/*
 * Feeds Bluetooth data chunks to ContentFilter one at a time, in arrival order, with the sending
 * device as the tag. pendingFrames and pendingDevices are parallel lists whose first entry is the
 * chunk in progress. The ReadListener, registered in the constructor, removes that entry and
 * starts the next when ContentFilter reports it finished.
 */
package smit.sdk.libs;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class PacketQueue {
    private ContentFilter contentFilter;
    private ArrayList<byte[]> pendingFrames;
    private ArrayList<BluetoothDevice> pendingDevices;
    private ContentFilter.ReadListener readListener = new ContentFilter.ReadListener() {
        @Override
        public void onReadFinished() {
            if (pendingFrames.size() != 0) {
                //删除队列第一个数据，队列后面的数据前移一个
                removePending(0);
                //判断处理完队列第一个数据后，队列数据是否为空
                if (pendingFrames.size() != 0) {
                    //不为空就继续启动数据处理
                    contentFilter.onDataReceived(pendingFrames.get(0), pendingDevices.get(0));
                }
            }
        }
    };

    public PacketQueue(ContentFilter contentFilter) {
        this.contentFilter = contentFilter;
        pendingFrames = new ArrayList<>();
        pendingDevices = new ArrayList<>();
        // The listener is static in ContentFilter, so a newly built queue takes over from any
        // earlier one.
        ContentFilter.setReadListener(readListener);
    }

    public void enqueue(byte[] content, BluetoothDevice device) {
        // Only an empty queue starts processing at once; otherwise the chunk waits until earlier
        // ones are finished.
        if (pendingFrames.size() == 0) {
            pendingFrames.add(content);
            pendingDevices.add(device);
            contentFilter.onDataReceived(pendingFrames.get(0), pendingDevices.get(0));
        } else {
            pendingFrames.add(content);
            pendingDevices.add(device);
        }
    }

    private void removePending(int index) {
        pendingFrames.remove(index);
        pendingDevices.remove(index);
    }
}
