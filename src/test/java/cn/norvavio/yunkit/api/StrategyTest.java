/*
 * Counts how many times a StrategyExecutor calls execute when every attempt throws a chosen
 * YunException, and checks that a DELETE request keeps its body in dump. Network.resetInstance
 * swaps the connectivity check that the retry decision reads. The @After method puts a fresh
 * Network back, so one test's offline network does not carry into the next.
 */
package cn.norvavio.yunkit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.norvavio.http.JSONBuilder;
import cn.norvavio.http.Request;
import cn.norvavio.http.RequestBody;
import cn.norvavio.ndt.Network;
import cn.norvavio.yunkit.api.strategy.CancelRooter;
import cn.norvavio.yunkit.api.strategy.StrategyExecutor;
import cn.norvavio.yunkit.api.strategy.StrategyFactory;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunHttpIOException;
import cn.norvavio.yunkit.exception.YunResultException;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

/** The retry rule every API call rests on: only what needRetry() allows is tried again. */
public class StrategyTest {

    @After
    public void restoreNetwork() {
        Network.resetInstance(new Network());
    }

    /**
     * Runs the executor with the default strategy. execute counts itself in a one-element array,
     * because the anonymous class can only touch effectively final locals, and throws failure
     * every time. run must let that same exception object out, and the number of tries is
     * returned.
     */
    private static int attempts(final YunException failure) {
        final int[] count = {0};
        try {
            new StrategyExecutor<Object>(CancelRooter.DEFAULT_ROOTER) {
                @Override
                protected Object execute(Request request) throws YunException {
                    count[0]++;
                    throw failure;
                }
            }.run(StrategyFactory.createDefault("http://127.0.0.1"), new Request().url("http://127.0.0.1/x"));
            fail("no failure");
        } catch (YunException e) {
            assertSame(failure, e);
        }
        return count[0];
    }

    @Test
    public void onlyRetryableFailuresAreRetried() {
        // An I/O failure is tried twice while the network reports connected, a server refusal
        // once, and an I/O failure only once when isNetworkConnected returns false.
        assertEquals(2, attempts(new YunHttpIOException(new IOException("reset"))));
        assertEquals(1, attempts(new YunResultException("wrongPassword", "wrong password")));
        Network.resetInstance(new Network() {
            @Override
            public boolean isNetworkConnected() {
                return false;
            }
        });
        assertEquals(1, attempts(new YunHttpIOException(new IOException("offline"))));
    }

    @Test
    public void deleteCarriesItsBody() {
        // dump(true) must start with the method line and include the JSON body.
        String dump = new Request().url("http://127.0.0.1/x")
                .delete(new RequestBody(new JSONBuilder().put("devid", "7"))).dump(true);
        assertTrue(dump, dump.startsWith("method: DELETE") && dump.contains("body: {\"devid\":\"7\"}"));
    }
}
