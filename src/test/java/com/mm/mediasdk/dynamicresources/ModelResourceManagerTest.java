/*
 * Tests ModelResourceManager and the code around it under Robolectric, against a local SdkServer
 * that serves the model zips in a temporary folder. A test points the SDK at the server through
 * the "mediasdk.api.base" and "mediasdk.api.key" system properties. It then calls start, which
 * resets the chosen items and waits for MoMediaManager.init to bring a fresh config. After that it
 * calls load, which turns the callback form of loadSource into a null-or-reason string. The
 * manager is a singleton shared by every test, so item state is reset per test and tearDown clears
 * the properties. Other tests cover postAction through reflection, the ENCUtils ciphers and
 * restoring a saved config with ResourcePresenter.
 */
package com.mm.mediasdk.dynamicresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mm.mediasdk.MoMediaManager;
import com.mm.mediasdk.utils.ENCUtils;
import com.mm.mediasdk.utils.PreferenceUtils;
import com.mm.mmutil.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ModelResourceManagerTest {

    /**
     * Item names the server answers for as <name>.zip in the folder passed to it; zip() writes
     * those files.
     */
    private static final String FD = DynamicResourceConstants.ITEM_NAME_MMCV_MACE_FD_MODEL;
    private static final String SG = DynamicResourceConstants.ITEM_NAME_MMCV_MACE_MOMENT_SG_MODEL;
    private static final String HAND = DynamicResourceConstants.ITEM_NAME_MMCV_HAND_MODEL;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The singleton from getInstance, so items keep their info and enabled flags from earlier
     * tests unless start clears them.
     */
    private ModelResourceManager manager;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        manager = ModelResourceManager.getInstance();
    }

    @After
    public void tearDown() {
        // Cleared so a later test does not reach a server whose try block has already closed it.
        System.clearProperty("mediasdk.api.base");
        System.clearProperty("mediasdk.api.key");
    }

    @Test
    public void configThenLoadGivesUnzippedModels() throws Exception {
        File zips = tmp.newFolder();
        // FD's zip holds one file at its top level, while SG's holds seg.bin inside a folder named
        // after the item, so both layouts are exercised.
        zip(zips, FD, FD, "face model");
        zip(zips, SG, SG + "/seg.bin", "segment model");
        try (SdkServer server = new SdkServer(zips)) {
            start(server, FD, SG);
            // The load runs inside the try so the server is still up while the zips download; null
            // means onSuccess fired.
            assertNull(load(FD, SG));
        }
        // Checked after the server is closed, so these read only state kept on the device.
        assertTrue(manager.isEnable(FD) && manager.isEnable(SG));
        assertEquals("face model", read(manager.getResource(FD)));
        assertEquals("segment model", read(manager.getResource(SG, "seg.bin")));
        // FD has no seg.bin inside it, so asking for that sub-path gives null rather than the FD
        // file.
        assertNull(manager.getResource(FD, "seg.bin"));
    }

    @Test
    public void unknownNameThrows() {
        // The overload without a callback throws straight away for a name that is not among the
        // items.
        assertThrows(RuntimeException.class, () -> manager.loadSource("no_such_model"));
    }

    @Test
    public void downloadAnswering404FailsWithReason() throws Exception {
        File zips = tmp.newFolder();
        zip(zips, HAND, HAND, "hand model");
        try (SdkServer server = new SdkServer(zips)) {
            start(server, HAND);
            // Deleted after the config has arrived, so the item is listed but its download answers
            // 404.
            assertTrue(new File(zips, HAND + ".zip").delete());
            String reason = load(HAND);
            // The reason doubles as the assertion message, so a failure shows what actually came
            // back.
            assertTrue(reason, reason.contains("HTTP 404"));
        }
        // A failed download leaves the item disabled and with no resource.
        assertFalse(manager.isEnable(HAND));
        assertNull(manager.getResource(HAND));
    }

    @Test
    public void answerWithEcNotZeroIsReturnedUnchanged() throws Exception {
        try (SdkServer server = new SdkServer(tmp.newFolder())) {
            System.setProperty("mediasdk.api.base", server.baseUrl());
            System.setProperty("mediasdk.api.key", server.publicKey());
            // postAction is a private static method, hence setAccessible and the null target; it
            // takes the action name and a parameter map.
            Method post = Class.forName("com.mm.mediasdk.VideoSdkApi")
                .getDeclaredMethod("postAction", String.class, Map.class);
            post.setAccessible(true);
            Map<String, String> params = new HashMap<>();
            params.put("mark", "1001");
            // The server has no "reg" action and answers with a non-zero ec; postAction hands that
            // body back as it is instead of throwing.
            assertEquals("{\"ec\":404,\"em\":\"unknown action reg\"}", post.invoke(null, "reg", params));
        }
    }

    @Test
    public void encryptionRoundTrips() throws Exception {
        String key = ENCUtils.random(12);
        // random(n) yields exactly n letters or digits.
        assertTrue(key.matches("[A-Za-z0-9]{12}"));
        // The é checks that text survives encryption as UTF-8, not as single bytes.
        String sealed = ENCUtils.getInstance().encrypt("{\"a\":\"é1\"}", key);
        assertEquals("{\"a\":\"é1\"}", ENCUtils.getInstance().decrypt(sealed, key));

        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // RSAEncode takes its public key from this property as a Base64 X.509 encoding; decrypting
        // with the private half must give the key back.
        System.setProperty("mediasdk.api.key",
            Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        // The padding must match what RSAEncode uses, or doFinal fails.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals(key, new String(rsa.doFinal(ENCUtils.RSAEncode(key.getBytes()))));
    }

    @Test
    public void savedVersionAndGuidEnableItemAtNextStart() throws Exception {
        // Both items are saved with version 7 and guid g1, but only the first gets a file on disk.
        DynamicResourceItem saved = new DynamicResourceItem("test_saved_model", true);
        DynamicResourceItem noFiles = new DynamicResourceItem("test_missing_model", true);
        for (DynamicResourceItem item : new DynamicResourceItem[] {saved, noFiles}) {
            item.version = 7;
            item.guid = "g1";
            assertTrue(ResourceParams.saveConfig(item));
        }
        File file = ResourceFiles.resolveFile(saved);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "model".getBytes());
        // Fresh items with the same names carry no version or guid, so anything they hold after
        // init came from the saved config.
        DynamicResourceItem[] next = {
            new DynamicResourceItem(saved.name, true), new DynamicResourceItem(noFiles.name, true)};
        Map<String, DynamicResourceItem> items = new HashMap<>();
        for (DynamicResourceItem item : next) {
            items.put(item.name, item);
        }
        // init restores saved configs; an item is enabled only if its file exists at resolveFile's
        // path.
        new ResourcePresenter(items, manager).init();
        assertTrue(next[0].enabled);
        assertEquals(7, next[0].version);
        assertEquals("g1", next[0].guid);
        assertFalse(next[1].enabled);
        // The item without files stays disabled, yet its guid is still kept under name +
        // "_dy_guid".
        assertEquals("g1", PreferenceUtils.getValue(noFiles.name + "_dy_guid", null));
    }

    /** Points the SDK at the server, forgets earlier configs of the items and waits for the new one. */
    private void start(SdkServer server, String... names) throws InterruptedException {
        System.setProperty("mediasdk.api.base", server.baseUrl());
        System.setProperty("mediasdk.api.key", server.publicKey());
        // Clearing info lets the loop below tell a new config from one left by an earlier test on
        // the shared manager.
        for (String name : names) {
            manager.getDynamicResourceItems().get(name).info = null;
            manager.getDynamicResourceItems().get(name).enabled = false;
        }
        // init fetches the config asynchronously, hence the polling that follows.
        MoMediaManager.init(RuntimeEnvironment.getApplication(), "test-app");
        long end = System.currentTimeMillis() + 20_000;
        // Only the first name is watched: one config response is expected to fill every listed
        // item at once. The deadline is 20 s, polled every 20 ms.
        while (manager.getDynamicResourceItems().get(names[0]).info == null) {
            assertTrue("no config", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertTrue(manager.isConfigUpdated());
    }

    /** loadSource with a callback; null on success, else the reason. */
    private String load(String... names) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Starts as "timeout", so if neither callback fires within the wait, that string is
        // returned.
        String[] reason = {"timeout"};
        manager.loadSource(new LoadCallback() {
            @Override
            public void onSuccess() {
                reason[0] = null;
                done.countDown();
            }

            @Override
            public void onFailed(String why) {
                reason[0] = why;
                done.countDown();
            }
        }, names);
        // The await result is ignored; the timeout shows up only through the returned reason.
        done.await(30, TimeUnit.SECONDS);
        return reason[0];
    }

    private static void zip(File dir, String name, String entry, String content) throws IOException {
        // Writes dir/name.zip with a single entry at the given path, which may include a folder.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, name + ".zip")))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
