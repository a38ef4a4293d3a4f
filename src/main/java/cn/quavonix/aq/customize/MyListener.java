/*
 * Answers both pull gestures of a PullToRefreshLayout with a fixed delay instead of real loading,
 * then tells the same layout it has finished with result code 0.
 */
package cn.quavonix.aq.customize;

import android.os.Handler;
import android.os.Message;

    /*
    * 这是上拉加载下拉刷新的监听器
    *上拉加载在刷新结束后调用loadmoreFinish()方法停止加载，下拉刷新在刷新结束后调用refreshFinish()方法停止刷新。
    */

public class MyListener implements PullToRefreshLayout.OnRefreshListener {

   //这是下拉刷新时的监听，5秒后结束刷新
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The no-argument Handler binds to the calling thread's Looper, so the finish call later
        // runs on that same thread.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 5000);
    }

    //这是上拉加载时的监听，5秒后结束加载
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 5000);
    }
}
