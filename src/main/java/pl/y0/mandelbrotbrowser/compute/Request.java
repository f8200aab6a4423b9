/*
 * Describes one unit of work for the renderer: its type, a location, move mode, palette
 * adjustment, phase settings and auto-zoom controls. Instances come from static factories and are
 * tuned with setters that return this, so calls can be chained. Each request gets the next number
 * from a static counter as its id. merge folds a newer request into a pending one, updating only
 * the type, the quick-correction flag and the palette adjustment.
 */
package pl.y0.mandelbrotbrowser.compute;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.browser.MoveMode;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.RandomizeLocation;

public class Request
{
	public enum Type
	{
		ABORT, // abort current computing
		REPLACE, // use new location
		CHANGE, // new location is different from previous by transformation
		REPAINT; // location must be repainted with new repaint params

		/**
		 * Only REPLACE and CHANGE need computing; ABORT and REPAINT return false.
		 */
		public boolean needsComputing()
		{ return this == REPLACE || this == CHANGE; }
	}

	private static int idCounter;

	public Location location = null;
	/**
	 * Ids increase by one per constructed request, starting at 0.
	 */
	public int id = idCounter++;
	public long predictedTime;
	Type type;
	public MoveMode moveMode = MoveMode.OFF;
	AreaType adjustPalette = AreaType.NONE;
	int predictedPhase;
	long targetTime;
	/**
	 * 8 is the default, and toString prints the value only when it is below 8. A video request
	 * starts from phase 0.
	 */
	int firstPhaseToSend = 8;
	public RandomizeLocation.RandomizeParams randomizeParams = null;

	// autozoom fields
    DragOnZoomMode dragOnZoomMode = DragOnZoomMode.NONE;
    double autoZoomX;
    double autoZoomY;
    double autoZoomFactor;
    double destinationZoom;
    boolean autoZoomQuickCorrection = false; // indicates corrected location that is less computed than request
    boolean autoTrackRequest = false;

    public double density = 1.0;
    public double scaleOverhead = 1.0;

	boolean repaintRequested = false; // repaint of specific area requested
	AreaType adjustedArea = AreaType.NONE;
	boolean repeatAdjust = false;

	// specific fields
	public int frameIndex; // for video request only - index of requested video frame
	boolean isSupersamplingDisabledForThumbnail = false;    // for supersampling disabling for thumbnails

	public DistanceSpanOverrider distanceSpanOverrider;
    public Object extra;

	public static Request createReplace(Location location)
	{ return new Request(Type.REPLACE, location); }

	public static Request createReplace(Location location, AreaType adjustPalette)
	{
		Request request = createReplace(location);
		request.adjustPalette = adjustPalette;
		return request;
	}

	public static Request createChange(Location location, MoveMode moveMode)
	{ return createChange(location, moveMode, AreaType.NONE, 8); }

	public static Request createChange(Location location, MoveMode moveMode, AreaType adjustPalette, int firstPhaseToSend)
	{
		Request request = new Request(Type.CHANGE, location);
		// ON_BOARDING is stored as DRAG, and every other mode is kept as given.
		request.moveMode = moveMode == MoveMode.ON_BOARDING ? MoveMode.DRAG : moveMode;
		request.adjustPalette = adjustPalette;
		request.firstPhaseToSend = firstPhaseToSend;
		return request;
	}

	public static Request createVideoRequest(Location location, int frameIndex)
	{
		// A video frame is a change with no movement that sends every phase from 0.
		Request request = Request.createChange(location, MoveMode.OFF);
		request.frameIndex = frameIndex;
		request.firstPhaseToSend = 0;
		return request;
	}

	/**
	 * Sets all auto-zoom fields at once and returns this for chaining.
	 */
	public Request setAutoZoomControl(DragOnZoomMode dragOnZoomMode, double xAlign, double yAlign, double zoomFactor, double destinationZoom, boolean autoZoomQuickCorrection, boolean autoTrack)
	{
		this.dragOnZoomMode = dragOnZoomMode;
		this.autoZoomX = xAlign;
		this.autoZoomY = yAlign;
		this.autoZoomFactor = zoomFactor;
		this.destinationZoom = destinationZoom;
		this.autoZoomQuickCorrection = autoZoomQuickCorrection;
		this.autoTrackRequest = autoTrack;
    	return this;
	}

	public static Request createRepaint(Location location, AreaType area)
	{
		Request request = new Request(Type.REPAINT, location);
		request.adjustPalette = area;
		return request;
	}

    public Request setFirstPhaseToSend(int firstPhaseToSend)
    {
    	this.firstPhaseToSend = firstPhaseToSend;
    	return this;
    }

    public Request setAutoTrackRequest()
    {
    	autoTrackRequest = true;
    	return this;
    }

    public Request setDistanceSpanOverrider(DistanceSpanOverrider distanceSpanOverrider)
    {
    	this.distanceSpanOverrider = distanceSpanOverrider;
    	return this;
    }

    public Request setExtra(Object extra)
    {
    	this.extra = extra;
    	return this;
    }

    public Request setIsSumpersamplingDisabledForThumbnail(boolean value)
    {
    	this.isSupersamplingDisabledForThumbnail = value;
    	return this;
    }

	Request(Type type, Location location)
	{
		this.type = type;
		// A null location leaves the field null. Otherwise the request stores the result of
		// Location.cloneWithBuffers, not the caller's reference.
		if (location != null)
			this.location = Location.cloneWithBuffers(location);
	}

    /**
     * A null argument changes nothing. Only type, the quick-correction flag and adjustPalette
     * change; location, id and timings stay as they were.
     */
    void merge(Request request)
    {
        if (request != null)
        {
        	boolean adjustMerge = false;
        	switch (type)
        	{
        	// REPLACE wins over anything newer, and ABORT falls to default, so neither changes.
        	case REPLACE:
        		break;
        	case CHANGE:
        		// A CHANGE becomes a REPLACE only if the newer request is one. Otherwise it stays
        		// CHANGE even when the newer one is REPAINT.
        		if (request.type == Type.REPLACE)
        			type = Type.REPLACE;
        		adjustMerge = true;
        		break;
        	case REPAINT:
        		// A REPAINT takes the newer type. For example, REPAINT merged with CHANGE becomes
        		// CHANGE and still merges the palette areas.
        		type = request.type;
        		adjustMerge = true;
        		break;
        	default:
        		break;
        	}
        	if (adjustMerge)
        	{
        		// if any is qcRequest, merged request will be qcRequest too
        		if (request.autoZoomQuickCorrection)
        			this.autoZoomQuickCorrection = true;
        		// The combined palette area comes from AreaType.merge of the newer and the current
        		// value.
        		adjustPalette = AreaType.merge(request.adjustPalette, adjustPalette);
        	}
        }
    }

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(String.format(Locale.US, "{%d %s m:%s a:%s}", id, type, moveMode, adjustPalette));
		if (dragOnZoomMode != DragOnZoomMode.NONE)
			sb.append(String.format(Locale.US, " (%s %.4f %.4f)", dragOnZoomMode, autoZoomX, autoZoomY));
		if (firstPhaseToSend < 8)
			sb.append(String.format(Locale.US, " fromPhase=%d", firstPhaseToSend));
		// This dereferences location, so it needs a request built with a location.
		sb.append(String.format(Locale.US, " pred=(%d/%dms/%dms%s) LOC: %s", predictedPhase, predictedTime, targetTime, autoZoomQuickCorrection ? " <QC>" : "", location.toString()));

		return sb.toString();
	}

	/**
	 * A callback with a doOverride query, a setter taking the three current spans, and one getter
	 * per span.
	 */
	public interface DistanceSpanOverrider
	{
		boolean doOverride();
		void setCurrentSpans(double extDistanceSpan, double fpIterationSpan, double intDistanceSpan);
		double getExtDistanceSpan();
		double getFpIterationSpan();
		double getIntDistanceSpan();
	}
}
