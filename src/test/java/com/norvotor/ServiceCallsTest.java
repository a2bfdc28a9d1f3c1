/*
 * Calls presenters and DataManager directly, with no screen, against the stub server. A Recorder
 * stands in for the view: presenters are attached, given onCreate, then asked for data, and each
 * test waits on the Recorder's list sizes while the main looper idles. Replies are decoded with
 * Gson and reduced to short strings ("code msg", joined titles) for the assertions; the book
 * search is read by blocking on its Observable.
 */
package com.norvotor;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.Book;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.service.manager.DataManager;
import com.norvotor.service.presenter.ClassVideoPresenter;
import com.norvotor.service.presenter.HomeIndexPresenter;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.service.view.HomeView;
import com.norvotor.ui.util.SpUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 8: the service calls that no screen makes reach the server, and their views get what it computed. */
public class ServiceCallsTest extends AppTest {

    /** A view that keeps what its presenter hands it. */
    static class Recorder implements MyView, HomeView {
        /**
         * setData and showToast both add to data, so a toast also counts toward a wait on its
         * size; videos only holds setVideoData replies.
         */
        final List<String> data = new ArrayList<>(), videos = new ArrayList<>();

        public void setData(String json) { data.add(json); }
        public void setVideoData(String json) { videos.add(json); }
        public void setUserinfo(String json) { }
        public void setRandom(String json) { }
        public void showLoading(String msg) { }
        public void hideLoading() { }
        public void showToast(String msg) { data.add(msg); }
    }

    /**
     * Any reply with code and msg fields reads as "code msg" through UserBean, e.g. "0 嵌入请求已提交".
     */
    private static String reply(String json) {
        UserBean b = new Gson().fromJson(json, UserBean.class);
        return b.getCode() + " " + b.getMsg();
    }

    /**
     * Titles joined with a trailing ';', e.g. three titles give "a;b;c;" and an empty list gives
     * "".
     */
    private static String titles(String json) {
        StringBuilder b = new StringBuilder();
        for (VideoItemBean.DataBean v : new Gson().fromJson(json, VideoItemBean.class).getData()) b.append(v.getTitle()).append(';');
        return b.toString();
    }

    /**
     * toBlocking().first() waits on this thread for the Observable's first item.
     */
    private Book books(String name, String tag, int start, int count) {
        return new DataManager(app()).getSearchBooks(name, tag, start, count).toBlocking().first();
    }

    @Test
    public void serviceCallsReachTheServer() throws Exception {
        logIn("13900000031");
        Recorder view = new Recorder();
        HomePresenter home = new HomePresenter(app());
        home.attachView(view);
        home.onCreate();
        home.uploadEmbedVideo("106", server.baseUrl() + "media/clip/201.mp4", "1");
        waitUntil(() -> view.data.size() == 1);
        assertEquals("0 嵌入请求已提交", reply(view.data.get(0)));
        ClassVideoPresenter classes = new ClassVideoPresenter(app());
        classes.attachView(view);
        classes.onCreate();
        classes.getBainianVideo("1");
        HomeIndexPresenter index = new HomeIndexPresenter(app());
        index.attachView(view);
        index.onCreate();
        index.getBainianVideo("1");
        // Both presenters' page-1 replies are counted together and must list the same three
        // titles.
        waitUntil(() -> view.videos.size() == 2);
        for (String json : view.videos) assertEquals("百年华章·新程;百年华章·奋进;百年华章·开篇;", titles(json));
        index.onStop();                  // the screen stops; a later request still runs, and asks for its page
        index.getBainianVideo("2");
        waitUntil(() -> view.videos.size() == 3);
        assertEquals("", titles(view.videos.get(2)));
        Book b = books("百年", "12", 1, 5);
        // Three matches, starting at index 1 with room for 5: total 3, and 3 − 1 = 2 returned.
        assertEquals("0 3 2", b.getCode() + " " + b.getTotal() + " " + b.getCount());
        assertEquals("百年华章·奋进", b.getBooks().get(0).getTitle());
        assertEquals(1, books("西游", "电视剧", 0, 5).getTotal());
    }

    /** The server's refusals reach the view: a face-swap-only video, no source, no user; a negative start. */
    @Test
    public void serviceCallRefusals() throws Exception {
        logIn("13900000032");
        Recorder view = new Recorder();
        HomePresenter home = new HomePresenter(app());
        home.attachView(view);
        home.onCreate();
        home.uploadEmbedVideo("101", server.baseUrl() + "media/clip/201.mp4", "1");
        // An empty source url with flag "0" is refused with "请先上传素材".
        home.uploadEmbedVideo("110", "", "0");
        waitUntil(() -> view.data.size() == 2);
        // RetrofitHelper reads the token for each request and skips an empty one, so this request
        // goes out without the token header.
        SpUtils.putUserinfo(app(), null);
        home.uploadEmbedVideo("110", server.baseUrl() + "media/clip/201.mp4", "0");
        waitUntil(() -> view.data.size() == 3);
        List<String> replies = new ArrayList<>();
        for (String json : view.data) replies.add(reply(json));
        replies.sort(null);      // the first two race
        assertEquals("[1 该视频不支持嵌入, 1 请先上传素材, 2 请先登录]", replies.toString());
        // A start of -1 is refused with code 1 rather than clamped.
        Book refused = books("西游", "", -1, 2);
        assertEquals("1 start 不能小于0，count 至少为1", refused.getCode() + " " + refused.getMsg());
    }
}
