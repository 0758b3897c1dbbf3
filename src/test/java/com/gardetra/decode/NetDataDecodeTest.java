/*
 * Drives NetDataDecode's static POST and GET loaders against the test server and checks the
 * decoded replies. The test registers itself as the request listener. load turns alternating key
 * and value arguments into a parameter map, clears reply, starts the request, then waits until
 * onConectOver has stored the finished decode in reply. The cases cover a refused sign-in, a stale
 * token replaced on both request methods, query values holding reserved characters, and a stopped
 * server.
 */
package com.gardetra.decode;

import android.content.Intent;

import com.gardetra.AppTest;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.net.GardetraDefine;

import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NetDataDecodeTest extends AppTest implements NetDataDecode.OnNetRequestListener {

    private NetDataDecode reply;

    @Override
    public void onConectOver(NetDataDecode decode, int tag) {
        // This is the only place reply gets set, and load polls this field; the tag argument is
        // not checked.
        reply = decode;
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private NetDataDecode post(int action, String... fields) throws Exception {
        return load(true, action, fields);
    }

    /**
     * fields must come in key, value pairs, and an odd count makes fields[i + 1] throw
     * ArrayIndexOutOfBoundsException. For example ("coach", id) yields the map {coach=id}.
     */
    private NetDataDecode load(boolean byPost, int action, String... fields) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < fields.length; i += 2) {
            map.put(fields[i], fields[i + 1]);
        }
        // Cleared before each request so the wait below cannot return the answer to the previous
        // step.
        reply = null;
        if (byPost) {
            NetDataDecode.loadDataPost(GardetraDefine.getUrl(action), map, action, this);
        } else {
            NetDataDecode.loadDataByget(GardetraDefine.getUrl(action), map, action, this, null);
        }
        waitFor(() -> reply != null);
        return reply;
    }

    @Test
    public void loginAnswersTheCoachRecord() throws Exception {
        CommonDataInfo coach = post(1100, "coach", "13800000000", "pwd", "123456", "weixin", "").getDataInfo();
        assertNull(coach.getString("result"));
        assertEquals("正式私教", coach.getString("status"));
        assertTrue(coach.getJSONArray("coursetype").length() > 0);
    }

    @Test
    public void wrongPasswordAnswersResultAndInfo() throws Exception {
        CommonDataInfo reply = post(1100, "coach", "13800000000", "pwd", "654321", "weixin", "").getDataInfo();
        assertNotEquals("0", reply.getString("result"));
        assertFalse(reply.getString("info").isEmpty());
    }

    @Test
    public void unknownTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
        String id = post(1100, "coach", "13800000000", "pwd", "123456", "weixin", "").getDataInfo().getString("id");
        // The same stale-token case runs once through loadDataPost and once through loadDataByget.
        for (boolean byPost : new boolean[]{true, false}) {
            GardetraPreferenceManager.setToken("stale");
            NetDataDecode infos = load(byPost, 1909, "coach", id);
            assertTrue(infos.isLoadOk());
            assertEquals("张伟", infos.getDataInfo().getString("chnname"));
            assertNotEquals("stale", GardetraPreferenceManager.getToken());
        }
    }

    @Test
    public void queryValuesArriveWhole() throws Exception {
        String id = post(1100, "coach", "13800000000", "pwd", "123456", "weixin", "").getDataInfo().getString("id");
        // A token is stored before the GET below so that request carries it.
        GardetraPreferenceManager.setToken(post(2909, "unionstr", "device").getDataInfo().getString("access_token"));
        assertEquals("0", load(false, 1200, "coach", id, "chnname", "张&李=1+2").getDataInfo().getString("result"));
        assertEquals("张&李=1+2", post(1909, "coach", id).getDataInfo().getString("chnname"));
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("chnname", "张&李=1+2");
        // Each UTF-8 byte of the Chinese characters is percent-encoded, and so are the reserved
        // characters: & becomes %26, = becomes %3D and + becomes %2B. The server therefore reads
        // one whole value instead of extra parameters.
        assertEquals("u?chnname=%E5%BC%A0%26%E6%9D%8E%3D1%2B2", NetDataManager.getUrl("u", map));
    }

    @Test
    public void failedConnectionGivesTheMessage() throws Exception {
        // The wait in load ends only if the listener is still called when the connection fails.
        server.stop();
        NetDataDecode failed = post(1100, "coach", "13800000000", "pwd", "123456");
        assertFalse(failed.isLoadOk());
        assertEquals("服务器连接失败,请重试", failed.getMessage());
    }
}
