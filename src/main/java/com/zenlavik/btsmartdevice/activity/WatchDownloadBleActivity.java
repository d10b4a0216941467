/*
 * Downloads a watch-face zip, unpacks it and pushes one file to the watch over Bluetooth, showing
 * progress on a seek bar. downloadFile fetches the archive, zip4j2Entry unpacks it into
 * WatchFileEntryBle items while loadJson parses two JSON descriptors, and for a custom dial
 * analysisCustomFile rebuilds the face into a binary on a worker thread. A title packet with frame
 * count, size and CRC32 goes first, and the watch's replies, delivered as BleWatchPushEvent, then
 * drive the data packets. Data goes either one packet per reply, or in blocks of maxSendNumber
 * bytes whose packets are chained by the onSendFileSuccess write callback. The counters frame,
 * sendIndex, copyIndex and sendNumber are shared by both paths, and pushFail ends the push on a
 * timeout, a failure reply or a failed write.
 */
package com.zenlavik.btsmartdevice.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dz.bluetooth.utils.Logg;
import com.dz.bluetooth.utils.Utils;
import com.dz.tiband.bdnotification.R;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.lormetec.CRC32;
import com.lormetec.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.rd.bluetooth.callback.IBluetoothSendFileCallback;
import com.rd.rxwatchdial.natives.RxWatchDialNative;
import com.rd.rxwatchdial.rxdialbean.RxDialFormatBean;
import com.rd.rxwatchdial.rxdialbean.RxDialInfoBean;
import com.zenlavik.bluetoothgyl.L2Send;
import com.zenlavik.bluetoothgyl.UtilsLX;
import com.zenlavik.btsmartdevice.data.WatchFileEntryBle;
import com.zenlavik.btsmartdevice.data.WatchPushData;
import com.zenlavik.btsmartdevice.main.MainService;
import com.zenlavik.btsmartdevice.util.BleWatchPushEvent;
import com.zenlavik.btsmartdevice.util.RdFileUtils;
import com.zenlavik.btsmartdevice.view.seekbar.CustomSeekBar;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载表盘蓝牙
 */
public class WatchDownloadBleActivity extends AppCompatActivity implements View.OnClickListener,
        IBluetoothSendFileCallback {

    /**
     * Packet size in bytes including the 4-byte index and length header, so each packet carries at
     * most 194 file bytes.
     */
    private static final int mtuSize = 198;
    private static final int MSG_FAIL = 0;
    /**
     * Set true once the archive is unpacked and a push begins, and cleared in onDestroy.
     */
    public static boolean isPushDialStart = false;

    private List<WatchFileEntryBle> fileEntryList;
    private WatchPushData.WatchBean watchBean;
    private boolean isCustom = false;
    private RxDialInfoBean rxDialInfoBean = null;
    private RxDialFormatBean rxDialFormatBean = null;
    private Gson gson = new Gson();
    private static final String rxDialInfoName = "dialinfo.json";
    private static final String rxDialFormatName = "dialformat.json";

    private int frame = 0;
    /**
     * Index of the next data packet to send; it is also written into each packet header and drives
     * the progress bar.
     */
    private int sendIndex = 0;
    private int fileSize = 0;
    private long intervalTime = 15;
    /**
     * Delay of the MSG_FAIL message posted by startPush; when it fires, pushFail ends a push that
     * is still running.
     */
    private long delayMillis = 120 * 1000L;
    /**
     * Payload bytes per packet, set to mtuSize - 4 by both title methods before any data is sent.
     */
    private int fileMtuSize = 0;
    /**
     * Guards pushFail so the failure toast and finish happen at most once.
     */
    private boolean fail = false;

    private static final String password = "R8me8v824KKb3Gwa";

    private byte[] sendWatchBytes;
    private HttpHandler<File> downloadHandler;
    private long resProgressTime = 0;

    private CustomSeekBar mSeekBar;
    private ImageView imgWatch;
    private TextView textView;

    private boolean isStart = false;

    private Button bt_yifayishou, bt_512, bt_1k, bt_2k, bt_4k;
    /**
     * Selects the transfer mode: true sends one packet per watch reply (sendTitle/sendData), false
     * sends blocks of maxSendNumber bytes (sendTitleNew/sendDataNew).
     */
    private boolean isYiFaYiShou = false;
    /**
     * Byte offset into sendWatchBytes of the next block-mode packet.
     */
    private int copyIndex = 0;
    /**
     * Block size in bytes for block mode; the watch is expected to reply once per block.
     */
    private int maxSendNumber = 1024;
    /**
     * Bytes sent so far in the current block; sendDataNew stops when it reaches maxSendNumber, and
     * stopPush sets it above any block size to halt sending.
     */
    private int sendNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_download_ble);
        ImmersionBar.with(this).titleBarMarginTop(R.id.my_toolbar).statusBarDarkFont(true, 1f).init();
        EventBus.getDefault().register(this);

        watchBean = (WatchPushData.WatchBean) getIntent().getSerializableExtra("EXTRA_DATA");
        isCustom = getIntent().getBooleanExtra("IS_CUSTOM", false);

        // The packet interval and the send callback are set on the service before the download
        // starts, so they are in place when the first packet goes out.
        MainService.getInstance().setPackIntervalTime(intervalTime);
        //设置发送回调
        MainService.getInstance().setIBluetoothSendFileSuccess(this);
        initView();

        //下载表盘文件
        downloadFile();
        // Arms the failure timer once; stopPush is the only place that clears it, so a push still
        // running when it fires ends in pushFail.
        startPush();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any link state other than STATE_READY closes the screen, both on first show and on every
        // return to it.
        if (MainService.getInstance().getState() != MainService.STATE_READY) {
            Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG).show();
            finish();
        }
    }


    private void initView() {
        textView = findViewById(R.id.textView);

        findViewById(R.id.back).setOnClickListener(v -> {
            Logg.e("oo-============================>" + "isStart:" + isStart + "  sendIndex:" + sendIndex);
            // When no push is running, stop commands are still sent if some packets went out
            // (sendIndex above zero) and sendIndex is not 100.
            if (!isStart) {
                if (sendIndex > 0 && sendIndex != 100) {
                    Logg.e("oo-============================>");
                    stopPush();
                    L2Send.stopPushDial();
                }
            } else {
                Logg.e("oo-============================>");
                stopPush();
                L2Send.stopPushDial();
            }
            finish();
        });

        imgWatch = findViewById(R.id.img_watch);
        mSeekBar = findViewById(R.id.mSeekBar);
        if (watchBean.isUseCustomBg()) {
            Glide.with(this).load(watchBean.getCameraPath()).into(imgWatch);
        } else {
            Glide.with(this).load(watchBean.getImagePath()).into(imgWatch);
        }

        bt_yifayishou = findViewById(R.id.bt_yifayishou);
        bt_512 = findViewById(R.id.bt_512);
        bt_1k = findViewById(R.id.bt_1k);
        bt_2k = findViewById(R.id.bt_2k);
        bt_4k = findViewById(R.id.bt_4k);
        bt_yifayishou.setOnClickListener(this);
        bt_512.setOnClickListener(this);
        bt_1k.setOnClickListener(this);
        bt_2k.setOnClickListener(this);
        bt_4k.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Returns while the download runs, or when the list is empty while a push runs. Each
        // button restarts the push from the first entry with the chosen mode and block size.
        if (fileEntryList == null || fileEntryList.isEmpty() && isStart) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_yifayishou:
                isYiFaYiShou = true;
                sendTitle(fileEntryList.get(0));
                break;
            case R.id.bt_512:
                isYiFaYiShou = false;
                maxSendNumber = 512;
                sendTitleNew(fileEntryList.get(0));
                break;
            case R.id.bt_1k:
                isYiFaYiShou = false;
                maxSendNumber = 1024;
                sendTitleNew(fileEntryList.get(0));
                break;
            case R.id.bt_2k:
                isYiFaYiShou = false;
                maxSendNumber = 2048;
                sendTitleNew(fileEntryList.get(0));
                break;
            case R.id.bt_4k:
                isYiFaYiShou = false;
                maxSendNumber = 4096;
                sendTitleNew(fileEntryList.get(0));
                break;
        }
    }

    /**
     * Throttles updates to one per 500 ms and caps the value at 99; success finishes the screen
     * instead of showing 100. Example: sendIndex 17 of frame 34 gives floor(50.0) = 50.
     */
    private void resSeekBar(int sendIndex) {
        if ((System.currentTimeMillis() - resProgressTime) < 500) {
            return;
        }
        resProgressTime = System.currentTimeMillis();
        int progress = (int) Math.floor((sendIndex * 1.0f / frame) * 100f);
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 99) {
            progress = 99;
        }
        mSeekBar.setProgress(progress);
    }

    private void downloadFile() {
        HttpUtils utils = new HttpUtils();
        // The archive is written to a fixed path under external storage, so each download
        // overwrites the previous one.
        File target = new File(Environment.getExternalStorageDirectory() + "/rdfit/", "ble_watch_push.zip");

        Logg.i("oo- downloadFile -> : " + watchBean.getFilePath());
        downloadHandler = utils.download(watchBean.getFilePath(), target.getPath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // An unreadable archive makes zip4j2Entry return an empty list rather than throw,
                // which the next check turns into request_fail.
                fileEntryList = zip4j2Entry(responseInfo.result.getAbsolutePath());
                if (fileEntryList.isEmpty()) {
                    Toast.makeText(WatchDownloadBleActivity.this, getString(R.string.request_fail), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                Logg.i("oo- onSuccess -> :解压成功" + fileEntryList.size());
                // The first push always runs in one-packet-per-reply mode; the mode buttons in
                // onClick can restart it in block mode.
                isYiFaYiShou = true;
                isPushDialStart = true;
                isStart = true;
                if (isCustom) {
                    // Building a custom dial reads images, hex-encodes them and calls native code,
                    // so it runs off the calling thread; isStart is checked again there because
                    // the screen may have been closed in the meantime.
                    new Thread(() -> {
                        if (isStart) {
                            WatchFileEntryBle watchFileEntry = analysisCustomFile(fileEntryList);
                            sendTitle(watchFileEntry);
                        }
                    }).start();
                } else {
                    WatchFileEntryBle fileEntry = fileEntryList.get(0);
                    sendTitle(fileEntry);
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(WatchDownloadBleActivity.this, getString(R.string.request_fail), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

                Logg.i("oo- onLoading -> : " + current + "  :  " + total);
            }

            @Override
            public void onStart() {
                Logg.i("oo- onStart -> : ");
                if (fail) {
                }
            }
        });
    }

    /**
     * 拷贝数组第sendIndex帧(每帧size个字节)的数据
     *
     * @param sendIndex 帧序号
     * @param size      个数
     * @return 拷贝后的数组
     */
    public static byte[] copyBytesAndCheckCode(byte[] origin, int sendIndex, int size) {
        // Copies frame sendIndex of fixed size frames. Example: 1000 bytes, size 194, sendIndex 5
        // gives offset 970 and a clipped copySize of 30; an offset at or past the end gives null.
        int length = origin.length;
        int copySize = size;
        int offset = sendIndex * copySize;
        if (offset + copySize > length) {
            copySize = length - offset;
        }
        Logg.e("oo---------->copySize:" + copySize);

        byte[] data = null;
        if (copySize > 0) {
            data = new byte[copySize];
            System.arraycopy(origin, offset, data, 0, copySize);
        }

        return data;
    }

    /**
     * 拷贝数组从sendIndex开始size个字节
     *
     * @param sendIndex 起始位置
     * @param size      个数
     * @return 拷贝后的数组
     */
    public static byte[] readBytes(byte[] origin, int sendIndex, int size) {
        // Same clipping as copyBytesAndCheckCode, but sendIndex is a byte offset rather than a
        // frame number; a request past the end returns null.
        int length = origin.length;
        int copySize = size;
        int offset = sendIndex;
        if (offset + copySize > length) {
            copySize = length - offset;
        }
        Logg.e("oo---------->copySize:" + copySize);

        byte[] data = null;
        if (copySize > 0) {
            data = new byte[copySize];
            System.arraycopy(origin, offset, data, 0, copySize);
        }

        return data;
    }

    private byte[] readFile2byte(String filePath) {
        File file = new File(filePath);
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            // The file length is only a size hint for the buffer; the loop reads until the stream
            // ends, and any IOException yields null.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            byte[] b = new byte[1024];
            int len;
            while ((len = fis.read(b)) > 0) {
                bos.write(b, 0, len);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 监听推送结果
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BleWatchPushEvent event) {
        // A link state other than STATE_READY is treated as disconnected (onResume shows
        // not_connected for it), so any push event then ends the push as failed.
        if (MainService.getInstance().getState() != MainService.STATE_READY) {
            Logg.e("oo------->");
            pushFail();
            return;
        }
        if (!isStart) {
            return;
        }

        Logg.i("oo- onServiceEventMainThread -> : " + new Gson().toJson(event));
        // This local frame is the reply's index, not the total frame count; the in-progress branch
        // compares against this.frame.
        int frame = event.getIndex();
        int status = event.getReceivedIndex();
        //发送title回复
        if (frame == 0xffff && status == 0xfffd) {
            sendIndex = 0;
            if (isYiFaYiShou) {
                sendData();
            } else {
                sendNumber = 0;
                copyIndex = 0;
                sendDataNew();
            }
        }
        //正在发送
        else if (frame == 0xffff && status <= this.frame) {
            // In one-packet-per-reply mode each progress reply triggers exactly one more packet;
            // once sendIndex reaches frame, sendData sends nothing and the watch's final reply is
            // awaited.
            if (isYiFaYiShou) {
                resSeekBar(sendIndex);
                sendData();
            } else {
                // In block mode a reply starts the next block only after the current one has been
                // fully written; replies that come earlier are ignored.
                if (sendNumber == maxSendNumber) {
                    sendNumber = 0;
                    sendDataNew();
                }
            }
        }
        //错误发送
        else if (frame == 0xfffe && status == 0) {
        }
        //发送失败
        else if (frame == 0xffff && status == 0xfffe) {
            pushFail();
        }
        //发送成功
        else if (frame == 0xffff && status == 0xffff) {
            Toast.makeText(WatchDownloadBleActivity.this, getString(R.string.dialpush_success), Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * 发送表盘数据
     */

    private void sendTitle(WatchFileEntryBle watchFileEntry) {
        fileMtuSize = mtuSize - 4;

        // Example: a 1000-byte file with 194-byte payloads gives ceil(5.15) = 6 frames, the last
        // carrying 30 bytes.
        frame = (int) Math.ceil(watchFileEntry.getFileSize() * 1.0 / fileMtuSize);
        fileSize = watchFileEntry.getFileSize();
        sendWatchBytes = watchFileEntry.getDatas();

        // The CRC32 covers fileSize bytes of the data, the same bytes the data packets carry.
        long crc32 = CRC32.update(sendWatchBytes, 0, fileSize);
        Logg.e("oo-- WATCH_PUSH "
                + "------------> "
                + "frame:" + frame
                + "  fileSize:" + fileSize
                + "  crc32:" + Integer.toHexString((int) crc32)
        );
        // Title layout: two zero bytes, the frame count in two bytes, then the file size and the
        // CRC32 in four bytes each, all high byte first; only the low 16 bits of frame fit.
        byte[] data = new byte[12];
        data[0] = 0;
        data[1] = 0;
        data[2] = (byte) ((frame >> 8) & 0xff);
        data[3] = (byte) (frame & 0xff);
        data[4] = (byte) ((fileSize >> 24) & 0xff);
        data[5] = (byte) ((fileSize >> 16) & 0xff);
        data[6] = (byte) ((fileSize >> 8) & 0xff);
        data[7] = (byte) (fileSize & 0xff);
        data[8] = (byte) ((crc32 >> 24) & 0xff);
        data[9] = (byte) ((crc32 >> 16) & 0xff);
        data[10] = (byte) ((crc32 >> 8) & 0xff);
        data[11] = (byte) (crc32 & 0xff);

        L2Send.sendPushDial(data, true);
        sendIndex = 0;
    }

    /**
     * 发送表盘数据
     */
    private boolean sendData() {
        // Returns false when all frames are sent or no bytes remain; otherwise sends one packet
        // with a 2-byte index and 2-byte length ahead of the payload and advances sendIndex.
        if (sendIndex < frame) {
            byte[] dataBytes = copyBytesAndCheckCode(sendWatchBytes, sendIndex, fileMtuSize);
            if (dataBytes == null) {
                Logg.e("oo---------->sendData()  dataBytes==null");
                return false;
            }
            int dataSize = dataBytes.length;
            byte[] data = new byte[4];
            data[0] = (byte) ((sendIndex >> 8) & 0xff);
            data[1] = (byte) (sendIndex & 0xff);
            data[2] = (byte) ((dataSize >> 8) & 0xff);
            data[3] = (byte) (dataSize & 0xff);

            data = UtilsLX.arraycat(data, dataBytes);
            L2Send.sendPushDial(data, true);
            sendIndex++;
            return true;
        }
        return false;
    }


    /**
     * Counts packets when each block of maxSendNumber bytes is cut into payload-size pieces with a
     * shorter piece closing each full block. Example: block 1024, payload 194 gives 5 full frames
     * plus a 54-byte tail, so 6 packets per block; a 3000-byte file holds 2 full blocks (12
     * packets) and 952 bytes left, needing 5 more, 17 in all.
     */
    private int getFrameNew(int fileSize, int fileMtuSize) {
        //一次发送份数和最后一份字节数
        int frameNum = (int) Math.floor(maxSendNumber * 1.0f / (fileMtuSize * 1.0f));
        int tailSize = maxSendNumber % fileMtuSize == 0 ? 0 : maxSendNumber - frameNum * fileMtuSize;
        int frame = 0;
        frameNum = tailSize == 0 ? frameNum : (frameNum + 1);

        //总共发送次数,总文件中有多少整个的maxSendNumber
        int sendNumber = (int) Math.floor(fileSize / (maxSendNumber * 1.0f));

        int total = 0;
        //整除
        if (tailSize == 0) {
            total = fileSize - sendNumber * frameNum * fileMtuSize;
        }
        //不整除
        else {
            // For a non-divisible block, size0 subtracts the full-payload frames of the whole
            // blocks and size1 their short tails, leaving the bytes after the last whole block.
            int size0 = fileSize - sendNumber * (frameNum - 1) * fileMtuSize;
            int size1 = tailSize * sendNumber;
            total = size0 - size1;
        }

        //总frame数 = 整块的 sendNumber * frameNum + 剩余字节的 appendFrames
        int appendFrames = total <= 0 ? 0 : (int) Math.ceil(total * 1.0f / (fileMtuSize * 1.0f));
        frame = sendNumber * frameNum + appendFrames;

        return frame;
    }

    private void sendTitleNew(WatchFileEntryBle watchFileEntry) {
        fileMtuSize = mtuSize - 4;

        fileSize = watchFileEntry.getFileSize();
        sendWatchBytes = watchFileEntry.getDatas();

        // The frame count must match what sendDataNew actually produces, since sending stops when
        // sendIndex reaches frame.
        frame = getFrameNew(fileSize, fileMtuSize);

        long crc32 = CRC32.update(sendWatchBytes, 0, fileSize);
        Logg.e("oo-- WATCH_PUSH "
                + "------------> "
                + "frame:" + frame
                + "  fileSize:" + fileSize
                + "  crc32:" + Integer.toHexString((int) crc32)
        );
        byte[] data = new byte[12];
        data[0] = 0;
        data[1] = 0;
        data[2] = (byte) ((frame >> 8) & 0xff);
        data[3] = (byte) (frame & 0xff);
        data[4] = (byte) ((fileSize >> 24) & 0xff);
        data[5] = (byte) ((fileSize >> 16) & 0xff);
        data[6] = (byte) ((fileSize >> 8) & 0xff);
        data[7] = (byte) (fileSize & 0xff);
        data[8] = (byte) ((crc32 >> 24) & 0xff);
        data[9] = (byte) ((crc32 >> 16) & 0xff);
        data[10] = (byte) ((crc32 >> 8) & 0xff);
        data[11] = (byte) (crc32 & 0xff);

        isStart = true;
        // The title's own write completion must not start the data: it waits for the title answer.
        sendNumber = maxSendNumber;
        L2Send.sendPushDialNew(data, true);
        sendIndex = 0;
    }


    /**
     * 发送表盘数据
     */
    private boolean sendDataNew() {
        // Sends one packet of the current block. When less than a full payload remains in the
        // block, it sends only the remainder, so no packet crosses a block boundary, and readBytes
        // also clips the last packet at the end of the file.
        if (sendIndex < frame && sendNumber < maxSendNumber) {
            Logg.e("oo- sendDataNew()  sendIndex:" + sendIndex + "    frame:" + frame + "   copyIndex:" + copyIndex);
            byte[] dataBytes = maxSendNumber - sendNumber < fileMtuSize ?
                    readBytes(sendWatchBytes, copyIndex, maxSendNumber - sendNumber)
                    : readBytes(sendWatchBytes, copyIndex, fileMtuSize);

            if (dataBytes == null) {
                Logg.e("oo---------->sendData()  dataBytes==null");
                return false;
            }
            int dataSize = dataBytes.length;
            byte[] data = new byte[4];
            data[0] = (byte) ((sendIndex >> 8) & 0xff);
            data[1] = (byte) (sendIndex & 0xff);
            data[2] = (byte) ((dataSize >> 8) & 0xff);
            data[3] = (byte) (dataSize & 0xff);

            data = UtilsLX.arraycat(data, dataBytes);
            // Unlike the title, data packets are sent with false as the second argument.
            L2Send.sendPushDialNew(data, false);
            sendIndex++;
            // sendNumber and copyIndex both advance by the bytes actually sent, which keeps the
            // block count and the file offset in step.
            sendNumber += dataSize;
            copyIndex += dataSize;
            return true;
        }
        return false;
    }


    private void startPush() {
        fail = false;
        // Clears any earlier timer so only one MSG_FAIL is pending.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_FAIL, delayMillis);
    }

    private void stopPush() {
        // 0xffff exceeds every block size offered, so sendDataNew and onSendFileSuccess stop
        // sending even if write callbacks still arrive.
        sendNumber = 0xffff;
        copyIndex = 0;
        frame = 0;
        sendIndex = 0;
        handler.removeCallbacksAndMessages(null);
        isStart = false;
    }

    private void pushFail() {
        // Ignored once failed or when no push is running, so the timer, a failure reply and a
        // write failure together show a single message.
        if (!fail && isStart) {
            fail = true;
            Toast.makeText(WatchDownloadBleActivity.this, getString(R.string.dialpush_fail),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 成功回调
     */
    @Override
    public void onSendFileSuccess() {
        // In block mode each completed write sends the next packet of the current block until
        // sendNumber reaches maxSendNumber; one-packet-per-reply mode relies on watch replies
        // instead.
        if (!isYiFaYiShou) {
            resSeekBar(sendIndex);
            if (sendNumber < maxSendNumber) {
                sendDataNew();
            }
        }
    }

    /**
     * 失败回调
     */
    @Override
    public void onSendFileFail() {
        pushFail();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the download and the failure timer and blocks further packets before the
        // callback is detached.
        downloadHandler.cancel();
        stopPush();
        MainService.getInstance().setIBluetoothSendFileSuccess(null);
        EventBus.getDefault().unregister(this);
        ImmersionBar.with(this).destroy();
        isPushDialStart = false;
    }


    /**
     * 读文件
     */
    private List<WatchFileEntryBle> zip4j2Entry(String filePath) {
        // Each archive member becomes one entry holding its name and bytes; on an IOException the
        // entries read so far are returned.
        List<WatchFileEntryBle> arrayList = new ArrayList<>();

        try {
            ZipFile zipFile = new ZipFile(filePath);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password.toCharArray());
            }
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            for (FileHeader fileHeader : fileHeaders) {
                String fileName = fileHeader.getFileName();
                ZipInputStream zipInputStream = zipFile.getInputStream(fileHeader);

                // For the two JSON descriptors the stream is read to its end here, so the entry
                // added for them below holds no bytes.
                loadJson(fileName, zipInputStream);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] byteBuff = new byte[1024];
                int readLen;
                while ((readLen = zipInputStream.read(byteBuff)) > 0) {
                    baos.write(byteBuff, 0, readLen);
                }
                zipInputStream.close();
                baos.close();
                WatchFileEntryBle watchFileEntry = new WatchFileEntryBle();
                watchFileEntry.setFileName(fileName);
                watchFileEntry.setDatas(baos.toByteArray());
                arrayList.add(watchFileEntry);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayList;
    }


    private void loadJson(String fileName, ZipInputStream zipInputStream) {
        // Each descriptor is parsed only the first time a member of that name appears; later
        // duplicates keep the first result.
        if (null == rxDialInfoBean && fileName.equals(rxDialInfoName)) {
            rxDialInfoBean = gson.fromJson(getJson(zipInputStream), RxDialInfoBean.class);
        }
        if (null == rxDialFormatBean && fileName.equals(rxDialFormatName)) {
            rxDialFormatBean = gson.fromJson(getJson(zipInputStream), RxDialFormatBean.class);
        }
    }

    private String getJson(ZipInputStream zipInputStream) {
        StringBuilder builder = new StringBuilder();
        try {
            // Lines are joined without separators, which leaves JSON content parseable.
            BufferedReader reader = new BufferedReader(new InputStreamReader(zipInputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return builder.toString();
    }


    /**
     * 自定义表盘
     */
    private WatchFileEntryBle analysisCustomFile(List<WatchFileEntryBle> list) {
        WatchFileEntryBle watchFileEntry = new WatchFileEntryBle();
        // Without a dial description the returned entry carries no data.
        if (null == rxDialInfoBean) {
            return watchFileEntry;
        }

        List<RxDialFormatBean.Detail> timeLocationDetailList = getTimeLocation();
        WatchFileEntryBle entry;
        List<RxDialInfoBean.Widget> widget = rxDialInfoBean.getWidget();
        // Every archive entry is checked against every widget; the background widget is handled by
        // modifyBG and skipped, while the others get the time coordinates and, where a resource's
        // file name matches the entry, that entry's bytes as hex.
        for (int i = 0; i < list.size(); i++) {
            entry = list.get(i);
            RxDialInfoBean.Widget widgetC;
            List<RxDialInfoBean.Res> res;
            for (int j = 0; j < widget.size(); j++) {
                widgetC = widget.get(j);
                if (modifyBG(widgetC)) {
                    continue;
                }

                //1.设置时间坐标
                RxDialFormatBean.Detail detail;
                for (int i1 = 0; i1 < timeLocationDetailList.size(); i1++) {
                    detail = timeLocationDetailList.get(i1);
                    // Only widgets whose type matches a detail of the chosen time layout are
                    // moved.
                    if (detail.getType().equals(widgetC.getType())) {
                        widgetC.setX(detail.getX());
                        widgetC.setY(detail.getY());
                    }
                }
                //2.修改资源
                res = widgetC.getRes();
                for (int i1 = 0; i1 < res.size(); i1++) {
                    RxDialInfoBean.Res res1 = res.get(i1);
                    if (res1.getFile_name().equals(entry.getFileName())) {
                        res1.setData(Utils.bytesToHexString(entry.getDatas()));
                    }
                }
            }
        }
        //3.转bin文件
        String json = gson.toJson(rxDialInfoBean);
        // The edited description is serialized and turned into the binary that sendTitle will
        // push; the JSON and binary are also saved through RdFileUtils.
        byte[] bin = RxWatchDialNative.watchFaceMakeBin(json);
        RdFileUtils.saveFile(json, "watch_dial_json.json");
        RdFileUtils.saveFile(bin, "watch_dial.bin");
        watchFileEntry.setDatas(bin);
        watchFileEntry.setFileName("");
        return watchFileEntry;
    }


    /**
     * 修改背景图片
     */
    private boolean modifyBG(RxDialInfoBean.Widget widgetC) {
        // Type "11" widgets always return true so the caller skips them; only with a custom
        // background is their first resource replaced (or created) as "255.jpg" holding the camera
        // image bytes as hex.
        if (widgetC.getType().equals("11")) {
            if (watchBean.isUseCustomBg()) {
                List<RxDialInfoBean.Res> res = widgetC.getRes();
                if (res == null) {
                    res = new ArrayList<>();
                    widgetC.setRes(res);
                }

                RxDialInfoBean.Res res1 = res.isEmpty() ? null : widgetC.getRes().get(0);
                if (res.isEmpty()) {
                    res.add((res1 = new RxDialInfoBean.Res()));
                }
                String cameraPath = watchBean.getCameraPath();

                res1.setFile_name("255.jpg");
                res1.setData(Utils.bytesToHexString(readFile2byte(cameraPath)));
            }
            return true;
        }
        return false;
    }


    /**
     * 获取坐标
     */
    private List<RxDialFormatBean.Detail> getTimeLocation() {
        // The watch's time position is treated as one-based and shifted to match the zero-based
        // location values in the format data.
        int location = StringUtil.orInt(watchBean.getTimePosition()) - 1;
        ArrayList<RxDialFormatBean.Detail> arrayList = new ArrayList<>();
        if (null == rxDialFormatBean) {
            return arrayList;
        }

        List<RxDialFormatBean.Data> data = rxDialFormatBean.getData();
        if (data == null) {
            return arrayList;
        }
        if (data.isEmpty()) {
            return arrayList;
        }
        for (int i = 0; i < data.size(); i++) {
            RxDialFormatBean.Data item = data.get(i);
            // Returns the detail list of the first matching location; no match, no format data or
            // an empty list gives an empty list, so no coordinates change.
            if (item.getLocation() == location) {
                return item.getDetail();
            }
        }
        return arrayList;
    }

    /**
     * Created with the activity, so it runs on the thread that built the activity; its only job is
     * turning the delayed MSG_FAIL into pushFail.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FAIL) {
                pushFail();
            }
            super.handleMessage(msg);
        }
    };
}
