package cn.quavonix.aq;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.quavonix.aq.view.activity.BoxListActivity;

import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class StartTest {

    @Test
    public void startWithNoAccountReachesTheBoxList() throws Exception {
        App app = App.launch();
        assertTrue(app.waitFor(BoxListActivity.class, 8000) instanceof BoxListActivity);
    }
}
