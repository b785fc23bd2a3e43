package com.mm.mediasdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;
import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.recorder.MomoProcess;
import com.mm.mmutil.app.AppContext;
import com.momo.mcamera.mask.MaskModel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.colour.NormalFilter;

@RunWith(RobolectricTestRunner.class)
public class ScratchAllCallsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    static void dump(String tag, Object o) throws Exception {
        StringBuilder sb = new StringBuilder(tag + ": ");
        for (Field f : o.getClass().getDeclaredFields()) { f.setAccessible(true); Object v = f.get(o);
            sb.append(f.getName()).append('=').append(v instanceof int[] ? Arrays.toString((int[]) v) : String.valueOf(v)).append("; "); }
        System.out.println(sb);
    }
    @Test public void all() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        IVideoProcessor e = MoMediaManager.createVideoProcessor();
        Field f = VideoEditor.class.getDeclaredField("mediaProcess"); f.setAccessible(true);
        MomoProcess p = (MomoProcess) f.get(e);
        File clip = TestMedia.mp4(tmp.getRoot(), 64, 48, 10, 10);
        e.setPlayingStatusListener(pl -> System.out.println("playing " + pl));
        e.setOnStatusListener(new MRecorderActions.OnProcessProgressListener() {
            public void onProcessProgress(float v) { System.out.println("progress " + v); }
            public void onProcessFinished() { System.out.println("finished"); } });
        e.setOnProcessErrorListener((w, x, m) -> System.out.println("error " + m));
        e.setOutVideoInfo(640, 480, 30, 23); dump("a", p);
        e.setOutVideoInfo(640, 480, 30, 23, false);
        e.setOutAudioInfo(44100, 2, 16, 128000); e.setIFrameOnly(true); e.setLoopBack(true);
        e.setAudioMixMode(true); e.setMediaEncoderMode(2); e.setSeekStatus(true);
        e.setPitchShiftProcessMode("pkg", "/so", 3, null);
        e.addScreenSurface(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        e.addSurfaceTexture(new SurfaceTexture(0));
        MomoProcess dummy = p;
        com.mm.mediasdk.videoprocess.MoVideo mv = new com.mm.mediasdk.videoprocess.MoVideo(); mv.path = clip.getPath(); System.out.println("prepare(MoVideo) " + e.prepareVideo(mv) + " " + p.getEffectCmd());
        System.out.println("prepare bad " + e.prepareVideo(new File(tmp.getRoot(), "none.mp4").getPath(), null, 0, 0, 100, 0));
        e.updateVideo(clip.getPath());
        System.out.println("duration " + e.getDuration() + " previewMode " + e.isPreviewMode() + " playing " + e.isPlaying());
        System.out.println("playVideo before preview " + e.playVideo());
        e.startPreview(); e.pause(); e.setNeedAutoPlay(false);
        System.out.println("playVideo no autoplay " + e.playVideo()); e.setNeedAutoPlay(true);
        System.out.println("playVideo " + e.playVideo() + " " + e.isPlaying());
        e.seek(250, true); System.out.println("pos " + p.getPosition() + " " + e.isPlaying());
        MaskModel m = new MaskModel();
        e.addMaskModel(m, 1, 0.5f, 0.5f); e.updateMaskModel(new PointF(0.2f, 0.3f), 2f, 90f, 1);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        e.setBlendBitmap(b, b);
        BasicFilter nf = new NormalFilter(); e.addFilter(nf);
        e.addSpecialFilter(Collections.singletonList(new NormalFilter()));
        e.initFilters(new ArrayList<>());
        Field fg = VideoEditor.class.getDeclaredField("filterGroup"); fg.setAccessible(true);
        Object chain = fg.get(e); Field lf = chain.getClass().getDeclaredField("filters"); lf.setAccessible(true);
        Field line = project.android.imageprocessing.filter.SingleLineGroupFilter.class.getDeclaredField("line"); line.setAccessible(true);
        System.out.println("line " + line.get(((com.mm.mediasdk.videoprocess.FilterChain) chain).filterGroup));
        e.deleteFilter(nf);
        System.out.println("line " + line.get(((com.mm.mediasdk.videoprocess.FilterChain) chain).filterGroup));
        e.removeMaskModel(1);
        e.stopPreview(); dump("after stop", p);
        e.restartVideo(new SurfaceTexture(1));
        System.out.println("line after restart " + line.get(((com.mm.mediasdk.videoprocess.FilterChain) chain).filterGroup));
        e.makeVideo(new File(tmp.getRoot(), "o.mp4").getPath());
        System.out.println("previewMode " + e.isPreviewMode()); e.changeToPreviewMode(); System.out.println("previewMode " + e.isPreviewMode());
        e.release(); dump("released", p);
        e.makeVideo(new File(tmp.getRoot(), "o2.mp4").getPath());
    }
}
