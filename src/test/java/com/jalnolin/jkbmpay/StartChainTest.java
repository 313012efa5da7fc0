package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.jalnolin.AppState;
import com.jalnolin.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Behind the gate, the start runs through the disclaimer, the permissions and the stand-in's handshake to PreLogin. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void behindTheGateTheStartReachesPreLoginWithASession() throws Exception {
        Intent next = AppStart.start(AppStart.DEVICE_ID);

        assertEquals(PreLogin.class.getName(), next.getComponent().getClassName());
        assertFalse(AppState.getDeviceToken().isEmpty());
    }
}
