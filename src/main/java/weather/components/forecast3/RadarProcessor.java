/*
 * Runs RenderScript passes that turn radar frames into motion fields, in-between frames and
 * per-point timelines. computeMotionField downsamples and blurs two frames through prepareFrame,
 * takes their difference and gradient, estimates motion on the small grid and scales it back into
 * a RadarBuffer whose span is the time gap between the frames. interpolateFrames and
 * sampleTimeline then move the base image along that field by elapsed time over span, and
 * blendInto mixes two fields by their spans. All methods share one RenderScript context and the
 * 256 by 256 scratch pair, so calls must not overlap and frame images must be 256 by 256.
 */
package weather.components.forecast3;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.text.format.DateUtils;

import java.util.ArrayList;

import elrivik.util.Formatter;
import weather.forecast.Timeline;
import weather.render.BlendScript;
import weather.render.BlurHorizontalScript;
import weather.render.BlurVerticalScript;
import weather.render.DifferenceScript;
import weather.render.GradientScript;
import weather.render.MotionFastScript;
import weather.render.MoveSampler;
import weather.render.MoveScript;
import weather.render.ResizeAndScale;
import weather.render.Resampler;
import weather.render.Smoother;
import weather.render.Spread2h;
import weather.render.Spread2v;
import weather.render.TrimFloat;
import weather.render.WeightedSum;

public final class RadarProcessor {

    /**
     * One RenderScript context for the processor's whole lifetime; every script and allocation
     * here is created on it.
     */
    RenderScript rs;
    /**
     * Shared RGBA scratch pair, which each call to sampleTimeline and interpolateFrames
     * overwrites.
     */
    AllocationPair buffers;

    public RadarProcessor(final Context context) {
        this.rs = RenderScript.create(context);
        this.buffers = new AllocationPair(this.rs);
    }

    /**
     * Scales the frame image to w by h, resamples it into a one-float grid, and blurs a copy
     * horizontally and then vertically into output. It then blends the sharp grid over the blurred
     * one, using the blur as mask, and trims the result in place. output must be a w by h F32
     * allocation, and every temporary is destroyed before the method returns.
     */
    private void prepareFrame(final RadarFrame frame, final int w, final int h, final Allocation output) {
        Bitmap original = Bitmap.createScaledBitmap(frame.image, w, h, true);
        Allocation bycopy = Allocation.createTyped(rs, new Type.Builder(rs, Element.F32(rs)).setX(original.getWidth()).setY(original.getHeight()).create(), Allocation.USAGE_SCRIPT);
        Allocation rgba = Allocations.fromBitmap(rs, original);

        Resampler resampler = new Resampler(this.rs);
        resampler.resample(rgba, bycopy);
        resampler.destroy();
        rgba.destroy();

        // The blur works on this copy so bycopy keeps the sharp grid for the blend step.
        Allocation temp = Allocations.createF32(this.rs, w, h);
        temp.copyFrom(bycopy);

        // The kernel width is odd and capped at 21, because w/8 is integer division that is
        // halved, doubled and then increased by one. For w = 64 this gives 4*2+1 = 9; for w = 256
        // it gives 33, which is capped to 21; below w = 16 it gives 1.
        int kleft = Math.min(21, (Math.round(w / 8) / 2) * 2 + 1);
        Allocation blurkernel = Allocation.createSized(rs, Element.F32(rs), kleft);
        BlurHorizontalScript blurh = new BlurHorizontalScript(rs);
        BlurVerticalScript blurv = new BlurVerticalScript(rs);

        // Both blur scripts get the same kernel allocation and width before either one runs.
        blurh.runWithRadius(blurkernel, kleft);
        blurv.runWithRadius(blurkernel, kleft);

        // Separable blur: temp goes to output horizontally, output goes back to temp vertically,
        // and the result is then copied into output.
        blurh.setInput(temp);
        blurh.apply(output);
        blurv.setInput(output);
        blurv.apply(temp);

        output.copyFrom(temp);

        // finish() waits for the queued kernels before the allocations they read are destroyed.
        rs.finish();
        blurh.destroy();
        blurv.destroy();
        blurkernel.destroy();
        temp.destroy();

        BlendScript fixer = new BlendScript(rs);
        fixer.resetOpacity();
        fixer.setForeground(bycopy);
        fixer.setBackground(output);
        // output is both background and mask, so the blend weight comes from the blurred values.
        fixer.setMask(output);
        fixer.setScript(fixer);
        fixer.run();

        rs.finish();
        fixer.destroy();

        TrimFloat trimmer = new TrimFloat(rs);
        trimmer.applyTrimFloat(output);

        rs.finish();
        trimmer.destroy();
        rs.finish();

        bycopy.destroy();
    }

    /**
     * Builds a per-minute Timeline for one location: MoveSampler reads the frame image moved along
     * the motion field at each minute offset. Each offset is the minutes since start divided by
     * motion.span, and the RGBA scratch buffer is overwritten along the way.
     */
    public final Timeline sampleTimeline(final RadarBuffer motion,
                                         final RadarFrame frame,
                                         final double latitude, final double longitude,
                                         final long start, final long end) {
        String.format("%s - %s", Formatter.formatTime(start), Formatter.formatTime(end));

        Allocation motionFlow = motion.allocation;
        Allocation motionTemp = buffers.first;

        // One sample per whole minute, counting both ends: an hour from start gives 61 samples,
        // and end equal to start gives one.
        int numsamples = (int) ((end - start) / DateUtils.MINUTE_IN_MILLIS) + 1;
        float[] samples = new float[numsamples];
        for (int i = 0; i < numsamples; i++) {
            // For example, with a span of 600,000 ms, sample 3 becomes 180,000 / 600,000 = 0.3.
            samples[i] = (float) (i * DateUtils.MINUTE_IN_MILLIS) / motion.span;
        }

        Allocation input = Allocation.createSized(rs, Element.F32(rs), numsamples);
        input.copy1DRangeFrom(0, numsamples, samples);

        float[] result = new float[numsamples];
        Allocation output = Allocation.createSized(rs, Element.F32(rs), numsamples);

        // This copy needs a 256 by 256 image because the scratch buffer has that fixed size.
        motionTemp.copyFrom(frame.image);

        MoveSampler sampler = new MoveSampler(rs);
        sampler.setMoveOutput(motionTemp);
        sampler.setMoveInput(input);
        sampler.setMoveTemp(motionFlow);

        // Longitude maps to a pixel column by its share of the bounds width. Latitude is flipped
        // because rows grow downward while bounds.top holds the lower latitude, so latitude equal
        // to top lands on the last row, and the centre of the bounds maps to half width and half
        // height.
        float x = (float) ((longitude - frame.bounds.left) / frame.bounds.width() * frame.image.getWidth());
        float y = (float) ((frame.bounds.height() - (latitude - frame.bounds.top)) / frame.bounds.height() * frame.image.getHeight());
        sampler.setMoveX(x);
        sampler.setMoveY(y);

        sampler.applyMove(output);
        output.copyTo(result);

        rs.finish();
        sampler.destroy();
        output.destroy();
        input.destroy();

        // The timeline's samples start at start and are one minute apart.
        return new Timeline(result, start, DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Estimates motion from baseframe to nextframe on a grid shrunk by size, then scales the field
     * up to full image size and smooths it. The returned buffer's span is nextframe.time minus
     * baseframe.time, and the caller owns it and frees it with release().
     */
    public final RadarBuffer computeMotionField(final int size,
                                                final RadarFrame baseframe,
                                                final RadarFrame nextframe) {
        int imgwidth = baseframe.image.getWidth();
        int imgheight = baseframe.image.getHeight();
        RadarBuffer motion = new RadarBuffer(rs, imgwidth, imgheight, nextframe.time - baseframe.time);

        // Integer division, so size must leave a nonzero grid: a 256-pixel image with size 4 gives
        // 64 by 64.
        int scaledwidth = imgwidth / size;
        int scaledheight = imgheight / size;

        Allocation temp1 = Allocations.createF32_2(rs, scaledwidth, scaledheight);
        Allocation temp2 = Allocations.createF32(rs, scaledwidth, scaledheight);
        Allocation cur = Allocations.createF32(rs, scaledwidth, scaledheight);
        // temp2 holds the prepared base frame and prev holds the prepared next frame.
        prepareFrame(baseframe, scaledwidth, scaledheight, temp2);
        Allocation prev = Allocations.createF32(rs, scaledwidth, scaledheight);
        prepareFrame(nextframe, scaledwidth, scaledheight, prev);

        // cur receives the script's result from prev (the next frame) and temp2 (the base frame).
        DifferenceScript diff = new DifferenceScript(rs);
        diff.setFirst(prev);
        diff.setSecond(temp2);
        diff.setOutput(cur);
        diff.setScript(diff);
        diff.run();
        rs.finish();
        diff.destroy();

        Allocation grad = Allocations.createF32_2(rs, scaledwidth, scaledheight);

        GradientScript grader = new GradientScript(rs);
        // The gradient of the prepared next frame fills a two-float grid.
        grader.setInput(prev);
        grader.apply(prev, grad);

        rs.finish();
        grader.destroy();

        MotionFastScript motionanim = new MotionFastScript(rs);
        // The distance shrinks with size through integer arithmetic: size 1 gives 8, size 2 gives
        // 4, size 4 gives 2, and size 8 or more gives 1.
        motionanim.setDistance(7 / size + 1);
        motionanim.run(motionanim, cur, grad, temp1);
        rs.finish();
        motionanim.destroy();

        grad.destroy();
        cur.destroy();

        ResizeAndScale resizer = new ResizeAndScale(rs);
        // Scales the small field back up into motion.allocation at full image size.
        resizer.runResizeAndScale(resizer, temp1, motion.allocation);
        rs.finish();
        resizer.destroy();

        // A nine-entry kernel that both spread passes share.
        Allocation kernel = Allocation.createSized(rs, Element.F32(rs), 9);
        Allocation smooth = Allocations.createF32_2(rs, imgwidth, imgheight);

        Spread2h spreadh = new Spread2h(rs);
        Spread2v spreadv = new Spread2v(rs);
        spreadh.runSpread2h(kernel);
        spreadv.runSpread2v(kernel);

        // Separable pass: motion goes to smooth horizontally and smooth goes back to motion
        // vertically, so the smoothed field ends up in the returned buffer.
        spreadh.setInputAllocation(motion.allocation);
        spreadh.applySpread2h(smooth);
        spreadv.setInputAllocation(smooth);
        spreadv.applySpread2v(motion.allocation);

        rs.finish();
        spreadh.destroy();
        spreadv.destroy();
        kernel.destroy();
        smooth.destroy();

        temp2.destroy();
        temp1.destroy();
        prev.destroy();
        return motion;
    }

    /**
     * Clears intermediates and fills it with frames from baseframe.time up to, but not including,
     * targettime. Each frame is made by moving the base image along the motion field by elapsed
     * time over span and then smoothing it. No frames are added when targettime is not after
     * baseframe.time, and each frame gets a new bitmap that serves as both image and mask.
     */
    public final void interpolateFrames(final long targettime,
                                        final RadarBuffer motion,
                                        final RadarFrame baseframe,
                                        final ArrayList<RadarFrame> intermediates) {
        intermediates.clear();
        // The step of 600,000 ms is ten minutes, so a base at 0 with target 1,800,000 gives frames
        // at 0, 600,000 and 1,200,000.
        for (long time = baseframe.time; time < targettime; time += 600000L) {
            Bitmap tempbmp = Bitmap.createBitmap(baseframe.image.getWidth(), baseframe.image.getHeight(), baseframe.image.getConfig());
            RadarFrame frame = new RadarFrame(baseframe.bounds, time, tempbmp, tempbmp);
            // For example, with a span of 1,200,000 ms, the frame at 600,000 ms uses a factor of
            // 0.5.
            float intrpfactor = (float) (time - baseframe.time) / motion.span;
            AllocationPair buffers = this.buffers;
            Bitmap result = frame.image;
            Allocation temp1 = buffers.first;
            Allocation temp2 = buffers.second;

            temp1.copyFrom(baseframe.image);

            MoveScript mover = new MoveScript(rs);
            mover.setDestination(temp1);
            mover.setSource(motion.allocation);
            mover.setShift(intrpfactor);
            mover.apply(temp2);
            rs.finish();
            mover.destroy();

            Smoother smoother = new Smoother(rs);
            smoother.smooth(temp2, temp2);
            rs.finish();
            smoother.destroy();

            temp2.copyTo(result);
            rs.finish();
            intermediates.add(new RadarFrame(baseframe.bounds, baseframe.time + (long) (intrpfactor * motion.span), result, result));
        }
    }

    /**
     * Mixes two motion fields into result with weights taken from the three spans. Each field is
     * scaled to result.span and weighted by the other field's share of the combined span. For base
     * 600,000, next 1,200,000 and result 600,000, sn is 1,800,000, w1 = 1 × (1 − 1/3) ≈ 0.667 and
     * w2 = 0.5 × (1 − 2/3) ≈ 0.167.
     */
    public final void blendInto(final RadarBuffer base,
                                final RadarBuffer next,
                                final RadarBuffer result) {
        float bn = result.span;
        float sn = base.span + next.span;
        float w1 = (bn / base.span) * (1.0F - base.span / sn);
        float w2 = (bn / next.span) * (1.0F - next.span / sn);
        WeightedSum summer = new WeightedSum(rs);
        summer.setInputOne(base.allocation);
        summer.setInputTwo(next.allocation);
        summer.setWeightA(w1);
        summer.setWeightB(w2);
        summer.setOutputAllocation(result.allocation);
        summer.setScriptRef(summer);
        summer.runWeightedSum();

        rs.finish();
        summer.destroy();
    }
}
