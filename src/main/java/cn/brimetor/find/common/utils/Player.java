package cn.brimetor.find.common.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * @Description mediaplayer的操作工具类
 */
public class Player implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener{
     
	/**
	 * Built once per class, shared by every player.
	 */
	private static LogUtil mylogger = LogUtil.getLogger();
    public MediaPlayer mediaPlayer;    //播放器实例
    private SeekBar skbProgress;   //拖拽条控件实例
     
    private Timer mTimer = new Timer();
     
    public Player() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);  //开启缓冲监听
            mediaPlayer.setOnPreparedListener(this);           //开启准备完成监听
        } catch (Exception e) {
        	mylogger.e(e.getMessage());
        }
    }
    /**
     * Only this constructor starts the progress timer; the no-argument one leaves skbProgress null
     * and the timer idle.
     */
    public Player(SeekBar skbProgress) {
        this.skbProgress = skbProgress;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);  //开启缓冲监听
            mediaPlayer.setOnPreparedListener(this);           //开启准备完成监听
        } catch (Exception e) {
        	
        }
        // Ticks every 1000 ms from now on, until stop() cancels the timer.
        mTimer.schedule(mTimerTask, 0, 1000);
    }
     
    //开始播放
    public void play() {
        mediaPlayer.start();
    }
     
    /**
     * @param videoUrl 音视频地址
     * @return false when the address cannot be set or prepared, so playback does not start
     */
    public boolean playUrl(String videoUrl) {
         
        try {
            // reset() is needed so a player already playing or prepared can take a new data
            // source.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            // Synchronous prepare blocks the calling thread until buffered; onPrepared then starts
            // playback by itself.
            mediaPlayer.prepare();// 缓冲
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
     
    //暂停
    public void pause() {
        mediaPlayer.pause();
    }
     
    /**
     * After this the player is released and null, so play(), pause() and playUrl() throw until a
     * new Player is made. The progress timer and any queued progress update end here too.
     */
    public synchronized void stop(){
        mTimer.cancel();
        handleProgress.removeMessages(0);
        if (mediaPlayer != null) {
              mediaPlayer.stop();
              mediaPlayer.release();
              mediaPlayer = null;
        }
    }
    /**
     * Runs on the thread that created this Player, which needs a Looper; the timer thread only
     * posts here.
     */
    Handler handleProgress = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                  int position = mediaPlayer.getCurrentPosition();   //API:获取当前的播放的位置
                  int duration = mediaPlayer.getDuration();          //API:媒体音轨的总长度 
                  if (duration > 0) {
                          // Scales position into the bar's range, e.g. max 100, position 30000 ms,
                          // duration 120000 ms gives 25.
                          long pos = (long) skbProgress.getMax() * position / duration;
                          skbProgress.setProgress((int) pos);
                }
            };
        };
             
    //TimerTask组件的产生
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Holds the player's lock so stop() cannot release it during a tick; a tick that waited
            // for stop() finds it null.
            synchronized (Player.this) {
                if (mediaPlayer == null)
                      return;
                // Skips updates while the user is dragging the bar, so the thumb is not pulled back.
                if (mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
                     handleProgress.sendEmptyMessage(0);
                }
            }
        }  
     };
  
    //准备完成后执行  
    @Override
    public void onPrepared(MediaPlayer mp) {
         mp.start();
         mylogger.d("mediaPlayer -- onPrepared");
    }
  
    //播放结束时执行
    @Override
    public void onCompletion(MediaPlayer mp) {
    	mylogger.d("mediaPlayer -- onCompletion");
    }
  
    //建立当前缓存响应事件
    @Override  
  
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Played share in percent; 0 while the duration is still unknown (zero).
        int duration = mediaPlayer.getDuration();
        int currentProgress = duration > 0 ? 100 * mediaPlayer.getCurrentPosition() / duration : 0;
         mylogger.d(currentProgress + "% play " + percent + "% buffer");
     }
			  
 }
