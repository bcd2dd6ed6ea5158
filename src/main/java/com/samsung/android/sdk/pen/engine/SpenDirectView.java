/*
 * Hosts a native pen-drawing engine inside an Android View. The handle from Native_init goes to
 * every Native_ call, and the engine renders the page into a full-size frame buffer and a
 * quarter-size thumbnail. onDraw crops, scales and centers one of these using the pan and ratio
 * delivered through onZoom. Touches pass through any open object control, listeners, haptics,
 * gesture detectors and the eraser cursor before reaching the engine. Selecting objects creates a
 * SpenControlBase view in the parent layout, and stroke frames move strokes into containers.
 * setPageDoc must come before drawing or stroke-frame work, and close releases everything.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;
import java.util.List;

/**
 * Most public methods first check nativeDirect and return null, 0, false or nothing when it is 0.
 * That happens after close, so later calls never reach the engine with a released handle. The five
 * settings interfaces are all served from the same native engine state plus a few cached Java
 * objects.
 */
public class SpenDirectView extends View implements SpenSettingViewEraserInterface, SpenSettingViewInterface,
		SpenSettingViewPenInterface, SpenSettingViewRemoverInterface, SpenSettingViewTextInterface {
	/**
	 * Integer extra-data key stored on a stroke-frame container. STROKE_FRAME_TAKE marks a
	 * container that has not yet been appended to the page. onCompleted switches it to
	 * STROKE_FRAME_RETAKE once it is on the page, and cancelStrokeFrame reads the value to decide
	 * how to undo a cancelled session.
	 */
	public static final String STROKE_FRAME_KEY = "STROKE_FRAME";
	public static final int STROKE_FRAME_TAKE = 1;
	public static final int STROKE_FRAME_RETAKE = 2;

	public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
	public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

	public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
	public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;

	/**
	 * The default font size of the text box.
	 */
	private static final float TEXT_OBJECT_DEFAULT_SIZE_FONT = 36.0f;

	private static final String TAG = "SpenDirectView";

	/**
	 * Size of the current frame buffer, taken from the page. createBitmap compares the new page
	 * size against these values and reallocates both buffers only when they differ. setPageDoc
	 * resets them to 0 after a failure so that the next page always gets fresh buffers.
	 */
	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	/**
	 * Page size multiplied by the zoom ratio and truncated to int. onDoubleTap compares the width
	 * with the screen width to decide which way to zoom.
	 */
	private int mRatioCanvasWidth = 0;
	private int mRatioCanvasHeight = 0;

	/**
	 * Last flag received in onUpdateCanvas. onDraw passes it to updateCanvas to pick the
	 * quarter-size thumbnail (true) or the full frame buffer (false).
	 */
	private boolean mIsScreenFramebuffer;
	/**
	 * Size of the visible page area on screen: per axis, the smaller of the scaled page and the
	 * view. mScreenStartX and mScreenStartY center that area, so both are 0 whenever the scaled
	 * page fills the view.
	 */
	private int mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight;
	private int mScreenStartX;
	private int mScreenStartY;

	private Bitmap mFrameBuffer = null;
	private Bitmap mThumbBuffer = null;

	/**
	 * Decided at each ACTION_DOWN and ACTION_HOVER_ENTER, then kept for the rest of that gesture.
	 * While true, touch and hover events skip the listeners, detectors and engine. It starts true,
	 * so events arriving before the first down are dropped.
	 */
	private boolean mIsSkipTouch = true;
	/**
	 * Duration of the last touch event that went all the way through onTouchEvent. It sets the
	 * lateness threshold used at the next down.
	 */
	private long mTouchProcessingTime = 0;
	/**
	 * Id of the thread that built the view. onUpdateCanvas compares against it to choose
	 * invalidate or postInvalidate.
	 */
	private long mThreadId = 0;

	/**
	 * Pan offset in page coordinates and zoom ratio. In this class they change only in onZoom.
	 * mMaxDeltaX and mMaxDeltaY are the largest pan values at which the view still shows page,
	 * clamped at 0.
	 */
	private float mDeltaX = 0f;
	private float mDeltaY = 0f;
	private float mRatio = 1f;
	private float mMaxDeltaX = 0f;
	private float mMaxDeltaY = 0f;

	private Paint mBlackPaint = null;
	private Paint mDebugPaint = null;
	private Paint mAntiAliasPaint = null;

	private GestureDetector mGestureDetector = null;
	private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
	private SpenPageEffectManager mPageEffectManager = null;

	private SpenPageDoc mPageDoc;
	/**
	 * Starts true, and the background listener is told only when the computed value changes. A
	 * first page with an opaque background colour therefore produces no callback.
	 */
	private boolean mMagicPenEnabled = true;
	private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
	private SpenFlickListener mFlickListener = null;
	private SpenColorPickerListener mColorPickerListener = null;
	private SpenEraserChangeListener mEraserChangeListener = null;
	private SpenRemoverChangeListener mRemoverChangeListener = null;
	private SpenHoverListener mHoverListener = null;
	private final SpenHyperTextListener mHyperTextListener = null;
	private SpenLongPressListener mLongPressListener = null;
	private SpenPenChangeListener mPenChangeListener = null;
	private SpenTextChangeListener mTextChangeListener = null;
	private SpenTouchListener mTouchListener = null;
	private SpenTouchListener mPreTouchListener = null;
	private SpenZoomListener mZoomListener = null;
	private SpenPageEffectListener mPageEffectListener = null;
	private SpenControlListener mControlListener = null;

	private SpenControlBase mControl;
	private final boolean mSmartGuideEnabled = true;

	/**
	 * mIsTouchPre is recomputed for each event in onTouchControl. mIsControlSelect is true from
	 * setControl until the next down or up, and while it is set the control receives the gesture.
	 * mTransactionClosingControl keeps closeControl from re-entering itself.
	 */
	private boolean mIsTouchPre = false;
	private boolean mIsControlSelect = false;
	private boolean	mTransactionClosingControl = false;

	private SpenStrokeFrame mStrokeFrame;
	private SpenStrokeFrameListener mThisStrokeFrameListener;
	private SpenStrokeFrameListener mUpdateStrokeFrameListener;

	private Paint mCirclePaint = null;
	/**
	 * The cursor circle starts off-screen. updateCanvas draws a circle only when its radius is
	 * above 0, so setting the radii to -100 hides the cursor.
	 */
	private PointF mCirclePoint = new PointF(-100, -100);
	private float mCircleRadius = 0f;
	private float mRemoverRadius = 0f;
	/**
	 * True between a down and the following up or cancel when the tool action drew a cursor
	 * circle. onTouchCursor keeps following move events only while it is set.
	 */
	private boolean isEraserCursor = false;

	/**
	 * Text settings kept while no control is open. setTextSettingInfo stores the caller's object
	 * itself, so later size and style fixes also change that object.
	 */
	private SpenSettingTextInfo mTextSettingInfo = null;

	private SpenHoverPointerIconWrapper mHoverPointer = null;
	private Drawable mHoverDrawable = null;
	private boolean mHoverEnable = false;
	private int mHoverIconID = -1;

	private SpenToolTip mToolTip = null;

	private boolean mIsToolTip = false;
	private boolean mIsDoubleTap = false;

	private Resources mSdkResources = null;

	private Toast mRemoverToastMessage = null;

	private ViewGroup mParentLayout = null;

	/**
	 * ScrollBar
	 */
	private SpenScrollBar mScroll = null;

	/**
	 * Sound and Haptic
	 */
	private SpenHapticSound mSpenHapticSound;

	/**
	 ** Private Stroke Frame type
	 **/
	private int mStrokeFrameType = STROKE_FRAME_TAKE;

	private boolean mIsStrokeDrawing = false;
	private boolean mIsEraserDrawing = false;

	/**
	 * Delayed visibility updates for the object under a text control. Each runnable is created
	 * once and then reused with a new page and object. The Handler binds to the looper of the
	 * thread that builds the view.
	 */
	private UpdateRunnable mTextInvisibleUpdateRunnable;
	private UpdateRunnable mTextVisibleUpdateRunnable;
	private final Handler mTextUpdateHandler = new Handler();

	private Context mContext = null;

	/**
	 * Engine handle. 0 means construction failed or close has run, and nearly every method tests
	 * it before doing anything.
	 */
	private long nativeDirect = 0;

	/**
	 * All three constructors obtain the native handle before construct, which throws when the
	 * handle is 0.
	 */
	public SpenDirectView(Context context) {
		super(context);
		mContext = context;
		nativeDirect = Native_init();
		construct();
	}

	public SpenDirectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		nativeDirect = Native_init();
		construct();
	}

	public SpenDirectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		nativeDirect = Native_init();
		construct();
	}

	/**
	 * Order matters here: the handle and context are checked first, then the engine is constructed
	 * with this view, and only then are the helpers that later methods dereference created.
	 */
	private void construct() {

		Log.e(TAG, "nativeDirect = " + nativeDirect);

		if (0 == nativeDirect) {
			SpenError.ThrowUncheckedException(8, " : nativeDirect must not be null");
			return;
		}

		if (null == mContext) {
			SpenError.ThrowUncheckedException(8, " : context must not be null");
			return;
		}

		// If the resources cannot be found the stack trace is printed and mSdkResources stays
		// null. getResourceString then returns null for every name.
		try {
			mSdkResources = mContext.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		RectF rect = new RectF();
		// A false result makes construct throw with the engine's own error code; the view is
		// unusable then.
		if (false == Native_construct(nativeDirect, mContext, this, rect))
			SpenError.ThrowUncheckedException(SpenError.getError());

		mBlackPaint = new Paint();
		mBlackPaint.setStyle(Paint.Style.FILL);
		mBlackPaint.setColor(0xFF0D3A4F);

		mDebugPaint = new Paint();
		mDebugPaint.setStyle(Paint.Style.STROKE);
		mDebugPaint.setColor(0xFFFFFFFF);

		mAntiAliasPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mAntiAliasPaint.setAntiAlias(true);

		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setColor(0xff000000);

		// The gesture detector receives events already shifted to frame coordinates, in
		// onTouchEvent and in onTouchControl.
		mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
		mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		// The smart-scale detector needs the screen density and reports zoom, pan, flick and
		// redraw requests back through OnSmartScaleGestureDetectorListener.
		mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, dm.densityDpi);
		mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());

		// The page-effect manager fills its background with the same paint as the blank area,
		// which setBlankColor keeps in step.
		mPageEffectManager = new SpenPageEffectManager(new OnPageEffectListener());
		mPageEffectManager.setPaint(mBlackPaint);

		mToolTip = new SpenToolTip(mContext);
		mHoverPointer = new SpenHoverPointerIconWrapper(mContext);

		// Recorded so onUpdateCanvas can tell calls on this thread from calls on any other thread.
		mThreadId = Thread.currentThread().getId();

		mSpenHapticSound = new SpenHapticSound(mContext);
		mRemoverToastMessage = new Toast(mContext);

		mScroll = new SpenScrollBar(mContext);

		// Single listener passed to every SpenStrokeFrame. It updates the page, then forwards to
		// the caller's listener saved in mUpdateStrokeFrameListener.
		mThisStrokeFrameListener = new SpenStrokeFrameListener() {
			@Override
			public void onCompleted(int strokeFrameType, SpenObjectContainer container) {
				// Remove temporary stroke frame
				mStrokeFrame = null;

				// A freshly taken frame is added to the page only once. A retaken one is already
				// on the page and is not appended again.
				if (STROKE_FRAME_TAKE == container.getExtraDataInt(STROKE_FRAME_KEY)) {
					mPageDoc.appendObject(container);
				}

				container.setVisibility(true);
				// From now on the container is treated as on-page, so cancelStrokeFrame just shows
				// it again instead of restoring strokes.
				container.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_RETAKE);

				// Type 0 shows child 0 (the container holding the original strokes) and hides
				// child 1; type 1 does the reverse. The type is remembered in mStrokeFrameType for
				// the next take or retake. Any other value changes neither.
				if (0 == strokeFrameType) {
					container.getObject(0).setVisibility(true);
					container.getObject(1).setVisibility(false);
					mStrokeFrameType = strokeFrameType;
				} else if (1 == strokeFrameType) {
					container.getObject(1).setVisibility(true);
					container.getObject(0).setVisibility(false);
					mStrokeFrameType = strokeFrameType;
				}
				update();
				if (null != mUpdateStrokeFrameListener) {
					mUpdateStrokeFrameListener.onCompleted(strokeFrameType, container);
				}
			};

			@Override
			public void onCanceled(int errorCode, SpenObjectContainer imageGroup) {
				// Remove temporary stroke frame
				mStrokeFrame = null;

				// Bit 0 of the error code decides whether a hidden group is shown again. For
				// example, 34 has bit 0 clear, so the group reappears; 33 has it set, so it stays
				// hidden.
				if (0 == (1 & errorCode)) {
					if (null != imageGroup) {
						imageGroup.setVisibility(true);
						update();
					}
				}

				if (null != mUpdateStrokeFrameListener) {
					mUpdateStrokeFrameListener.onCanceled(errorCode, imageGroup);
				}
			}
		};
	}

	/**
	 * closeControl must run before the handle is zeroed, because it returns at once when
	 * nativeDirect is 0. After this the handle is 0, the buffers are recycled and the context is
	 * null, so the view cannot be used again.
	 */
	public void close() {
		closeControl();
		mControl = null;

		if (0 != nativeDirect) {
			Native_finalize(nativeDirect);
			nativeDirect = 0;
		}

		if (null != mFrameBuffer) {
			mFrameBuffer.recycle();
			mFrameBuffer = null;
		}

		if (null != mThumbBuffer) {
			mThumbBuffer.recycle();
			mThumbBuffer = null;
		}

		if (null != mToolTip) {
			mToolTip.close();
			mToolTip = null;
		}

		if (null != mRemoverToastMessage) {
			mRemoverToastMessage.cancel();
			mRemoverToastMessage = null;
		}

		// The scroll bar is a sibling view in the parent layout, so it is removed from its parent
		// before being closed.
		if (null != mScroll) {
			detachScrollBar();
			mScroll.close();
			mScroll = null;
		}

		mBlackPaint = null;
		mDebugPaint = null;
		mAntiAliasPaint = null;
		mCirclePaint = null;
		mCirclePoint = null;
		mHoverPointer = null;
		mHoverDrawable = null;

		mGestureDetector = null;

		if (null != mSmartScaleGestureDetector) {
			mSmartScaleGestureDetector.close();
			mSmartScaleGestureDetector = null;
		}

		if (null != mPageEffectManager) {
			mPageEffectManager.close();
			mPageEffectManager = null;
		}

		mBackgroundColorChangeListener = null;
		mFlickListener = null;
		mLongPressListener = null;
		mColorPickerListener = null;
		mEraserChangeListener = null;
		mHoverListener = null;
		mPenChangeListener = null;
		mTouchListener = null;
		mPreTouchListener = null;
		mZoomListener = null;
		mPageEffectListener = null;
		mControlListener = null;

		mContext = null;
		mPageDoc = null;

		if (null != mSpenHapticSound) {
			mSpenHapticSound.close();
			mSpenHapticSound = null;
		}
	}

	/**
	 * Gives the engine frame and thumbnail buffers matching the page. It must run before the page
	 * is handed to the engine, as setPageDoc does. It returns quietly for a null page or closed
	 * view.
	 */
	private void createBitmap(SpenPageDoc pageDoc) {
		if (null == pageDoc || 0 == nativeDirect) {
			return;
		}

		// Old size kept for the comparison below; the fields are overwritten before it.
		int bitmapWidth = mBitmapWidth;
		int bitmapHeight = mBitmapHeight;

		mBitmapWidth = pageDoc.getWidth();
		mBitmapHeight = pageDoc.getHeight();

		// A zero page dimension throws at once. Any size reaches the engine only after these
		// checks.
		if (0 == mBitmapWidth) {
			SpenError.ThrowUncheckedException(6, "The width of pageDoc is 0");
			return;
		}

		if (0 == mBitmapHeight) {
			SpenError.ThrowUncheckedException(6, "The height of pageDoc is 0");
			return;
		}

		// Same-size pages reuse the existing buffers without calling deltaZoomSizeChanged. For
		// example, switching between two 1000x800 pages allocates nothing.
		if (mBitmapWidth != bitmapWidth || mBitmapHeight != bitmapHeight) {
			Log.e(TAG, "createBitmap Width=" + mBitmapWidth + " Height=" + mBitmapHeight);
			try {
				if (null != mFrameBuffer) {
					mFrameBuffer.recycle();
				}
				// The old bitmap is recycled before the new one is created and handed to the
				// engine.
				mFrameBuffer = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
				Native_setBitmap(nativeDirect, mFrameBuffer);

				if (null != mThumbBuffer) {
					mThumbBuffer.recycle();
				}
				// The thumbnail is a quarter of the page in each axis, using integer division:
				// 1000x801 gives 250x200. A page under 4 pixels wide or high yields a zero side,
				// which createBitmap rejects, and the catch turns that into an unchecked error.
				mThumbBuffer = Bitmap.createBitmap(mBitmapWidth / 4, mBitmapHeight / 4, Bitmap.Config.ARGB_8888);
				Native_setThumbBitmap(nativeDirect, mThumbBuffer);
			} catch (Exception e) {
				SpenError.ThrowUncheckedException(2, "Failed to create bitmap of frame buffer");
			}
			// Frame layout, detector limits and scroll bar depend on the page size, so they are
			// recomputed here.
			deltaZoomSizeChanged();
		}
	}

	/**
	 * Paints one frame: blank bars around a page smaller than the view, then the visible part of a
	 * buffer scaled into the centered frame, then the cursor circles. It is used by onDraw,
	 * captureCurrentView and the page effect. It draws nothing while either buffer is missing or
	 * recycled.
	 */
	private void updateCanvas(Canvas canvas, boolean isScreenFramebuffer) {
		if(canvas == null)
			return;

		if (null == mFrameBuffer || mFrameBuffer.isRecycled()) {
			return;
		}

		if (null == mThumbBuffer || mThumbBuffer.isRecycled()) {
			return;
		}

		long startTime = SystemClock.uptimeMillis();

		if (null != mPageDoc) {
			// Bars fill the gaps on both sides of a centered page. Example: a 1080-wide view with
			// an 800-wide frame has mScreenStartX 140, giving bars over 0..140 and 940..1080.
			if (mScreenStartX > 0) {
				canvas.drawRect(0, 0, mScreenStartX, mScreenHeight, mBlackPaint);
				canvas.drawRect(mScreenStartX + mRtoCvsItstFrmWidth, 0, mScreenWidth,
						mScreenHeight, mBlackPaint);
			}
			if (mScreenStartY > 0) {
				canvas.drawRect(0, 0, mScreenWidth, mScreenStartY, mBlackPaint);
				canvas.drawRect(0, mScreenStartY + mRtoCvsItstFrmHeight, mScreenWidth,
						mScreenHeight, mBlackPaint);
			}
			mThumbBuffer.setPixel(0, 0, mThumbBuffer.getPixel(0, 0));
			mFrameBuffer.setPixel(0, 0, mFrameBuffer.getPixel(0, 0));

			// This step is important because of animation
			Rect framebufferScaledRect = new Rect();
			// SpenEngineUtil.absoluteCoordinate fills the source rectangle from the frame size,
			// pan and ratio. The thumbnail branch below replaces all four edges.
			SpenEngineUtil.absoluteCoordinate(framebufferScaledRect, 0, 0, mRtoCvsItstFrmWidth,
					mRtoCvsItstFrmHeight, mDeltaX, mDeltaY, mRatio);

			// Destination is the visible frame, moved by the centering offsets into view
			// coordinates.
			Rect ItstFrmRect = new Rect(0, 0, mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight);
			ItstFrmRect.offset(mScreenStartX, mScreenStartY);

			// The thumbnail is a quarter scale, so the source rectangle in page pixels is divided
			// by 4, widened outward with floor and ceil. Example: deltaX 100, ratio 2, frame width
			// 1080 gives left floor(100/4)=25 and right ceil((540+100)/4)=160.
			if (isScreenFramebuffer) {
				framebufferScaledRect.left = (int) Math
						.floor((0 / mRatio + mDeltaX) / 4f);
				framebufferScaledRect.right = (int) Math
						.ceil((mRtoCvsItstFrmWidth / mRatio + mDeltaX) / 4f);
				framebufferScaledRect.top = (int) Math
						.floor((0 / mRatio + mDeltaY) / 4f);
				framebufferScaledRect.bottom = (int) Math
						.ceil((mRtoCvsItstFrmHeight / mRatio + mDeltaY) / 4f);
				canvas.drawBitmap(mThumbBuffer, framebufferScaledRect, ItstFrmRect, mAntiAliasPaint);
				Log.i(TAG, "Performance updateCanvas thumb "
						+ (SystemClock.uptimeMillis() - startTime) + " ms");
			} else {
				canvas.drawBitmap(mFrameBuffer, framebufferScaledRect, ItstFrmRect,
						mAntiAliasPaint);
			}

			// The eraser circle and the remover circle share one centre. Either is drawn only
			// while its radius is positive.
			if (mCircleRadius > 0f) {
				canvas.drawCircle(mCirclePoint.x, mCirclePoint.y, mCircleRadius, mCirclePaint);
			}
			if (mRemoverRadius > 0f) {
				canvas.drawCircle(mCirclePoint.x, mCirclePoint.y, mRemoverRadius, mCirclePaint);
			}

		} else {
			// With no page, the whole canvas takes the blank colour.
			canvas.drawColor(mBlackPaint.getColor());
		}

		Log.i(TAG, "Performance updateCanvas end " + (SystemClock.uptimeMillis() - startTime) + " ms");
	}

	/**
	 * Stores which buffer to show and requests a redraw. invalidate is used on the thread that
	 * built the view, and postInvalidate on any other thread.
	 */
	@SuppressWarnings("unused")
	private void onUpdateCanvas(RectF targetRect, boolean isScreenFramebuffer) {
		mIsScreenFramebuffer = isScreenFramebuffer;
		if (mThreadId == Thread.currentThread().getId()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	/**
	 * Recomputes the frame layout from page size, view size and ratio. Example: an 800x600 page in
	 * a 1080x1920 view at ratio 1 gives max deltas 0 (both negative before clamping), a frame of
	 * 800x600, and start offsets 140 and 660.
	 */
	private void getVariableForOnUpdateCanvas() {
		mMaxDeltaX = mBitmapWidth - mScreenWidth / mRatio;
		if(mMaxDeltaX < 0) mMaxDeltaX = 0;

		mMaxDeltaY = mBitmapHeight - mScreenHeight / mRatio;
		if(mMaxDeltaY < 0) mMaxDeltaY = 0;

		mRatioCanvasWidth = (int) (mBitmapWidth * mRatio);
		mRatioCanvasHeight = (int) (mBitmapHeight * mRatio);

		mRtoCvsItstFrmWidth = mRatioCanvasWidth < mScreenWidth ? mRatioCanvasWidth
				: mScreenWidth;
		mRtoCvsItstFrmHeight = mRatioCanvasHeight < mScreenHeight ? mRatioCanvasHeight
				: mScreenHeight;
		mScreenStartX = (int)((mScreenWidth - mRtoCvsItstFrmWidth) / 2f);
		mScreenStartY = (int)((mScreenHeight - mRtoCvsItstFrmHeight) / 2f);
	}

	/**
	 * Pushes the new layout to the smart-scale detector, the scroll bar and haptics.
	 */
	@SuppressLint("InlinedApi")
	private void deltaZoomSizeChanged() {
		getVariableForOnUpdateCanvas();
		if(null != mSmartScaleGestureDetector) {
			mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
			mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
		}

		if(null != mScroll) {
			// The scroll bar is updated only when the detector is in none of the three zoom
			// states, so its values stay fixed during a zoom gesture.
			if(mSmartScaleGestureDetector != null &&
				(mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMED_STATE &&
				mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMIN_STATE &&
				mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMOUT_STATE)) {
				mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatioCanvasWidth,
						mRatioCanvasHeight);
				mScroll.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight,
						mScreenStartX, mScreenStartY);
			}
		}

		if(null != mSpenHapticSound) {
			mSpenHapticSound.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight,
					mScreenStartX, mScreenStartY);
		}
		Log.d(TAG, "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY);
	}

	/**
	 * Receives a new pan and ratio. The fields are stored and the layout is recomputed before the
	 * zoom listener and the control hear about it, so both see the new frame. A text box control
	 * is refitted with fit(false) before the control's own onZoom.
	 */
	@SuppressWarnings("unused")
	private void onZoom(float dx, float dy, float ratio) {
		mDeltaX = dx;
		mDeltaY = dy;
		mRatio = ratio;

		deltaZoomSizeChanged();
		if (null != mZoomListener) {
			mZoomListener.onZoom(dx, dy, ratio);
		}
		if (null != mControl) {
			if (mControl instanceof SpenControlTextBox) {
				((SpenControlTextBox) mControl).fit(false);
			}
			mControl.onZoom();
		}
	}

	/**
	 * Reports a picked colour. While a text box control is open, its own pixel at the point is
	 * alpha-blended over the engine's colour. Example: a control pixel of red 255 at alpha 128
	 * over pure blue gives fg of about 0.5 and the opaque result argb(255,128,0,127). A control
	 * pixel of 0 leaves the picked colour unchanged.
	 */
	@SuppressWarnings("unused")
	private void onColorPickerChanged(int pickedX, int pickedY, int pickedColor) {
		Log.d(TAG, "onColorPickerChanged color" + pickedColor);
		if (null != mColorPickerListener) {
			int color = pickedColor;
			if (null != mControl && mControl instanceof SpenControlTextBox) {
				int bufferedColor = ((SpenControlTextBox) mControl).getPixel(pickedX, pickedY);
				if (0 != bufferedColor) {
					float fg = Color.alpha(bufferedColor)/255f;
					float bg = 1f-fg;
					int rr = (int) (Color.red(bufferedColor)*fg + Color.red(pickedColor)*bg);
					int gg = (int) (Color.green(bufferedColor)*fg + Color.green(pickedColor)*bg);
					int bb = (int) (Color.blue(bufferedColor)*fg + Color.blue(pickedColor)*bg);
					int ca = 0xff;
					color = Color.argb(ca, rr, gg, bb);
				}
			}
			mColorPickerListener.onChanged(color, pickedX, pickedY);
		}
	}

	/**
	 * The parent must be a ViewGroup, since the cast is unchecked. The scroll bar is moved into
	 * the new parent, and setControl later adds controls to the same layout.
	 */
	@Override
	protected void onAttachedToWindow() {
		mParentLayout = (ViewGroup) getParent();
		if (null != mScroll) {
			detachScrollBar();
			mParentLayout.addView(mScroll);
		}
		super.onAttachedToWindow();
	}

	private void detachScrollBar() {
		if (null != mScroll && mScroll.getParent() instanceof ViewGroup) {
			((ViewGroup) mScroll.getParent()).removeView(mScroll);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mParentLayout = null;
		super.onDetachedFromWindow();
	}

	/**
	 * mScroll and mPageEffectManager are used without null checks. close nulls them only after
	 * zeroing nativeDirect, so the guard at the top covers them.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (0 == nativeDirect) {
			return;
		}
		mScreenWidth = w;
		mScreenHeight = h;

		mScroll.setScreenSize(mScreenWidth, mScreenHeight);
		mPageEffectManager.setScreenResolution(w, h);
		Native_setScreenSize(nativeDirect, w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * While a page transition runs, the effect manager draws the whole view. Otherwise the current
	 * buffer is drawn through updateCanvas.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (0 == nativeDirect) {
			return;
		}

		if((null != mPageEffectManager) && (mPageEffectManager.isWorking())){
			mPageEffectManager.drawAnimation(canvas);
		}else{
			updateCanvas(canvas, mIsScreenFramebuffer);
		}

		super.onDraw(canvas);
	}

	/**
	 * Pen sound support is registered while the window has focus and unregistered when focus is
	 * lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		Log.d(TAG, "onWindowFocusChanged() - Start");
		if(hasWindowFocus){
			Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
			if(null != mSpenHapticSound){
				mSpenHapticSound.registerPensoundSolution();
			}
		}else{
			Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
			if(null != mSpenHapticSound){
				mSpenHapticSound.unregisterPensoundSolution();
			}
		}
		Log.d(TAG, "onWindowFocusChanged() - End");
	}

	/**
	 * Always returns true, so this view consumes every touch even when it ignores the event.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (null == event) {
			return true;
		}

		if (0 == nativeDirect) {
			return true;
		}

		// At each down, the gesture is skipped when the event is late by more than the last
		// processing time plus 100 ms. Example: if the last event took 30 ms, a down handled 131
		// ms after its down time is skipped along with its whole gesture.
		int type = event.getAction() & MotionEvent.ACTION_MASK;
		if (MotionEvent.ACTION_DOWN == type) {
			long eventTime = SystemClock.uptimeMillis() - event.getDownTime();
			mIsSkipTouch = eventTime > mTouchProcessingTime + 100;
			if(mIsSkipTouch) {
				Log.i(TAG, "skiptouch action = " + type + " eventTime = " + event.getEventTime()
						+ " downTime = " + event.getDownTime() + " systemTime = " + SystemClock.uptimeMillis() +
						" diffTime = " + eventTime);
			}
		}

		// The engine maps the first pointer's tool type to an action code, and the control, cursor
		// and haptics all use that code.
		int toolType = event.getToolType(0);
		int action = Native_getToolTypeAction(nativeDirect, toolType);

		// An open, touch-enabled control takes the event first, and the engine then never sees it.
		boolean enableControlTouch = onTouchControl(event, action);
		if (enableControlTouch) {
			return true;
		}

		if (!mIsSkipTouch) {
			long startTime = SystemClock.uptimeMillis();
			// A pre-touch listener returning true stops the event before haptics, detectors and
			// the engine.
			if(null != mPreTouchListener && mPreTouchListener.onTouch(this, event)) {
				return true;
			}
			Log.i(TAG, "Performance mPreTouchListener.onTouch end " + (SystemClock.uptimeMillis() - startTime) + " ms");

			if (null != mSpenHapticSound && mSpenHapticSound.onTouchHaptic(event, action)) {
				return true;
			}
			// From here on, coordinates are relative to the visible frame rather than the view.
			// onTouchCursor adds the offset back for drawing.
			event.offsetLocation(-mScreenStartX, -mScreenStartY);
			mSmartScaleGestureDetector.onTouchEvent(event);
			mScroll.onTouch(event);
			mGestureDetector.onTouchEvent(event);
			onTouchCursor(event, action);
			// When the engine cannot read the MotionEvent directly, the event is wrapped in a
			// SpenPenEvent and sent through the second native path.
			if (false == Native_onTouch(nativeDirect, event, toolType)) {
				Log.e(TAG, "Cannot access private variable in MotionEvent.");
				SpenPenEvent penEvent = new SpenPenEvent(event);
				Native_transmitMotionEvent(nativeDirect, penEvent);
			}
			Log.i(TAG, "Performance Native_onTouch end " + (SystemClock.uptimeMillis() - startTime) + " ms");

			// A consuming touch listener returns before mTouchProcessingTime is updated, so the
			// skip threshold keeps the previous duration.
			if (null != mTouchListener && mTouchListener.onTouch(this, event)) {
				Log.i(TAG, "Performance mTouchListener.onTouch end " + (SystemClock.uptimeMillis() - startTime) + " ms action = " + type);
				return true;
			}
			
			// Time spent from the pre-touch listener through the engine, used at the next down to
			// judge lateness.
			mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;			
			Log.i(TAG, "Performance mTouchListener.onTouch end " + (SystemClock.uptimeMillis() - startTime) + " ms action = " + type);
		}

		return true;
	}

	/**
	 * Routes the event to an open control and returns true when it did. Controls whose style is 3
	 * or that have touch disabled are passed over. mIsTouchPre is set only for tool action 7 and
	 * later decides whether a new text control shows the soft keyboard.
	 */
	private boolean onTouchControl(MotionEvent event, int toolTypeAction) {
		int type = event.getActionMasked();

		mIsTouchPre = false;
		if (toolTypeAction == 7) mIsTouchPre = true;


		// A new gesture ends the forwarding period that setControl started.
		if (MotionEvent.ACTION_DOWN == type) {
			mIsControlSelect = false;
		}

		if (null != mControl && mControl.isTouchEnabled()
				&& mControl.getStyle() != 3) {
			// Forwarding period: the control gets the real event, and it is then rewritten to
			// ACTION_MOVE. The gesture detector below therefore never sees this down or up.
			if (mIsControlSelect) {
				if (MotionEvent.ACTION_UP == type) {
					mIsControlSelect = false;
				}

				mControl.onTouchEvent(event);
				event.setAction(MotionEvent.ACTION_MOVE);
			} else {
				// Outside the forwarding period, an up on this view closes the control.
				if (MotionEvent.ACTION_UP == type) {
					closeControl();
					mIsTouchPre = false;
				}
			}

			// Shifted to frame coordinates for the gesture detector, matching the non-control
			// path. onTouchEvent returns before offsetting again.
			event.offsetLocation(-mScreenStartX, -mScreenStartY);
			if(mGestureDetector != null)
				mGestureDetector.onTouchEvent(event);
			return true;
		}
		return false;
	}

	/**
	 * Keeps the cursor circle in step with the pointer for tool actions 3 and 4. Action 3 takes
	 * its radius from the native eraser size; action 4 uses a fixed remover size of 20 or 40
	 * chosen by remover type. It always returns false.
	 */
	private boolean onTouchCursor(MotionEvent event, int toolTypeAction) {
		int actionType = event.getActionMasked();
		int removerType = Native_getRemoverType(nativeDirect);

		if (MotionEvent.ACTION_DOWN == actionType) {
			// With tool tips on, a stylus down for any action other than 3 to 6 clears the hover
			// image that controls request.
			if ( mIsToolTip && event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && toolTypeAction != 3 && toolTypeAction != 4 && toolTypeAction != 5 && toolTypeAction != 6) {
				mHoverDrawable = null;
			}
			if(toolTypeAction == 3 || toolTypeAction == 4) {
				isEraserCursor = true;
				if(toolTypeAction == 3) {
					// Radius is half the eraser size scaled by zoom. Example: size 40 at ratio 1.5
					// gives 30. The stroke width also scales, so at ratio 1.5 it is 3.
					mCircleRadius = Native_getEraserSize(nativeDirect) * mRatio / 2f;
				}
				else if(toolTypeAction == 4) {
					// Remover type 0 at ratio 2 gives radius 20 and type 1 gives 40. Other types
					// keep the previous radius.
					if (0 == removerType) {
						mRemoverRadius = mRatio * 20.0f / 2f;
					} else if (1 == removerType) {
						mRemoverRadius = mRatio * 40.0f / 2f;
					}
				}
				// The event was already offset to frame coordinates, so the start offset is added
				// back to draw in view coordinates.
				mCirclePoint.x = event.getX() + mScreenStartX;
				mCirclePoint.y = event.getY() + mScreenStartY;
				mCirclePaint.setStrokeWidth(2f*mRatio);
			}
		}
		else if( MotionEvent.ACTION_UP == actionType
				|| MotionEvent.ACTION_CANCEL == actionType
				|| MotionEvent.ACTION_POINTER_DOWN == actionType ) {
			// Up, cancel or a second pointer hides both circles and moves the centre off-screen.
			isEraserCursor = false;
			mCircleRadius = -100f;
			mRemoverRadius = -100f;
			mCirclePoint.x = -100;
			mCirclePoint.y = -100;
		}
		else if( MotionEvent.ACTION_MOVE == actionType && isEraserCursor ) {
			// Moves keep resizing, because zoom or settings may change during the stroke.
			if(toolTypeAction == 3) {
				mCircleRadius = Native_getEraserSize(nativeDirect) * mRatio / 2f;
			}
			else if( toolTypeAction == 4) {
				if (0 == removerType) {
					mRemoverRadius = mRatio * 20.0f / 2f;
				} else if (1 == removerType) {
					mRemoverRadius = mRatio * 40.0f / 2f;
				}
			}
			mCirclePoint.x = event.getX() + mScreenStartX;
			mCirclePoint.y = event.getY() + mScreenStartY;
			mCirclePaint.setStrokeWidth(2f*mRatio);
		}

		return false;
	}

	/**
	 * Hover follows the same lateness rule as touch, but measures from the event time, since
	 * hovers have no down. It always returns true.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onHoverEvent(MotionEvent event) {

		if (null == event) {
			return true;
		}

		if (0 == nativeDirect) {
			return true;
		}

		// The pointer icon wrapper sees every hover event, including skipped ones.
		if (mHoverPointer != null) {
			mHoverPointer.onHoverEvent(event);
		}

		final int type = event.getAction();
		if (MotionEvent.ACTION_HOVER_ENTER == type) {
			long eventTime = SystemClock.uptimeMillis() - event.getEventTime();
			mIsSkipTouch = eventTime > mTouchProcessingTime + 100;
			if(mIsSkipTouch) {
				Log.i(TAG, "skiptouch hover action = " + type + " eventTime = " + event.getEventTime()
						+ " downTime = " + event.getDownTime() + " systemTime = "
						+ SystemClock.uptimeMillis() + " diffTime = " + eventTime);
			}
		}

		if (mIsSkipTouch) {
			Log.d(TAG, "skiptouch hover");
			return true;
		}

		// The smart-scale detector gets hover only while no control is open.
		if (mControl == null && null != mSmartScaleGestureDetector) {
			mSmartScaleGestureDetector.onHoverEvent(event);
		}

		if (null != mHoverListener && mHoverListener.onHover(this, event)) {
			return true;
		}

		return true;
	}

	/**
	 * Applies text settings to the open text control or, when none is open, stores them as
	 * defaults for new text boxes. The change listener receives code 2 in the first case and 1 in
	 * the second.
	 */
	@Override
	public void setTextSettingInfo(SpenSettingTextInfo info) {
		if (0 == nativeDirect) {
			return;
		}

		if (null == info) {
			return;
		}

		Log.d(TAG, "setTextSettingInfo()\n" + "font size = " + info.size);
		if (null != mControl) {
			if (mControl instanceof SpenTextBoxInterface) {
				((SpenTextBoxInterface) mControl).setTextSettingInfo(info);
			}
			if (null != mTextChangeListener) {
				mTextChangeListener.onChanged(info, 2);
			}
		} else {
			mTextSettingInfo = info;
			// With tool tips on and no tool set to action 5, the hover pointer image is cleared.
			if(mIsToolTip && getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5 && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5 && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5 && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5) {
				mHoverPointer.setPointerDrawable(null);
			}

			if (null != mTextSettingInfo) {
				// A negative size becomes a twentieth of the canvas width: 1000 gives 1000/200*10
				// = 50. A negative style becomes 0. Both fixes change the caller's object.
				if (mTextSettingInfo.size < 0) {
					mTextSettingInfo.size = (float) (getCanvasWidth() / 200.0) * 10.0f;
				}
				if (mTextSettingInfo.style < 0) {
					mTextSettingInfo.style = 0;
				}
			}

			if (null != mTextChangeListener) {
				Log.d(TAG, "setTextSettingInfo() - onChanged() - unselected");
				mTextChangeListener.onChanged(mTextSettingInfo, 1);
			}
		}
	}

	/**
	 * Open text controls report their own settings. Otherwise a fresh info is filled, its default
	 * size scaled by width/200 (a 1000-wide page multiplies it by 5), and then everything is
	 * replaced by the stored defaults if any exist.
	 */
	@Override
	public SpenSettingTextInfo getTextSettingInfo() {
		if (0 == nativeDirect) {
			return null;
		}

		if (null != mControl && mControl instanceof SpenTextBoxInterface) {
			return ((SpenTextBoxInterface) mControl).getTextSettingInfo();
		}

		SpenSettingTextInfo info = new SpenSettingTextInfo();

		float oldSizeFont = info.size;
		float newSize = oldSizeFont * (float) (getCanvasWidth() / 200.0);
		info.size = newSize;

		if (null != mTextSettingInfo) {
			info.style = mTextSettingInfo.style;
			info.color = mTextSettingInfo.color;
			info.size = mTextSettingInfo.size;
			info.font = mTextSettingInfo.font;
			info.align = mTextSettingInfo.align;
			info.lineIndent = mTextSettingInfo.lineIndent;
			info.lineSpacing = mTextSettingInfo.lineSpacing;
			info.lineSpacingType = mTextSettingInfo.lineSpacingType;
			info.bulletType = mTextSettingInfo.bulletType;
			info.isRTLmode = mTextSettingInfo.isRTLmode;
		}

		return info;
	}

	/**
	 * Pushes pen style, colour, size, curve and advanced setting to the engine, then refreshes the
	 * tool-tip pointer, the haptic pen size and the listener. Haptics read the size back from the
	 * engine, so they get whatever value the engine kept.
	 */
	@Override
	public void setPenSettingInfo(SpenSettingPenInfo info) {
		if (0 == nativeDirect) {
			return;
		}
		if (null == info) {
			return;
		}

		Native_setPenStyle(nativeDirect, info.name);
		Native_setPenColor(nativeDirect, info.color);
		Native_setPenSize(nativeDirect, info.size);
		Native_enablePenCurve(nativeDirect, info.isCurvable);
		Native_setAdvancedSetting(nativeDirect, info.advancedSetting);

		// The pointer image follows the pen only when tool tips are on and no tool type is set to
		// action 5. The stylus hover point is also set when the stylus action is 2.
		if(mIsToolTip && (mToolTip != null) && (mHoverPointer != null) && ((getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5 && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5 && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5 && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5)) ) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(info.name, info.color, info.size));
			if (getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 2) {
				mHoverPointer.setPenHoverPoint(info.name);
			}
		}

		if(null != mSpenHapticSound) {
			mSpenHapticSound.setPenSize(info.name , Native_getPenSize(nativeDirect));
		}

		if (null != mPenChangeListener) {
			mPenChangeListener.onChanged(info);
		}
	}

	@Override
	public SpenSettingPenInfo getPenSettingInfo() {
		if (0 == nativeDirect) {
			return null;
		}

		SpenSettingPenInfo info = new SpenSettingPenInfo();

		info.name = Native_getPenStyle(nativeDirect);
		info.size = Native_getPenSize(nativeDirect);
		info.color = Native_getPenColor(nativeDirect);
		info.isCurvable = Native_isPenCurve(nativeDirect);
		info.advancedSetting = Native_getAdvancedSetting(nativeDirect);

		return info;
	}

	@Override
	public void setEraserSettingInfo(SpenSettingEraserInfo info) {
		if (0 == nativeDirect) {
			return;
		}
		if (null == info) {
			return;
		}

		// Haptics get the size read back from the engine, as with the pen.
		Native_setEraserSize(nativeDirect, info.size);

		if(mIsToolTip && (mToolTip != null) && (mHoverPointer != null) && (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5 && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5 && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5 && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5) ) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
		}

		if(null != mSpenHapticSound) {
			mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeDirect));
		}

		if(null != mEraserChangeListener) {
			mEraserChangeListener.onChanged(info);
		}
	}

	@Override
	public SpenSettingEraserInfo getEraserSettingInfo() {
		if (0 == nativeDirect) {
			return null;
		}

		SpenSettingEraserInfo info = new SpenSettingEraserInfo();
		info.size = Native_getEraserSize(nativeDirect);
		return info;
	}

	/**
	 * The tool-tip image uses remover size 20 for type 0 and 40 for type 1, matching the cursor
	 * radii in onTouchCursor. The type and size then go to the engine, and haptics read the size
	 * back.
	 */
	@Override
	public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
		if (0 == nativeDirect) {
			return;
		}

		if (null == info) {
			return;
		}

		if (mIsToolTip && (mToolTip != null) && (mHoverPointer != null) && ((getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5) && (getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5) && (getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) && (getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5)) ) {
			if (info.type == 0)
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
			else if (info.type == 1)
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
		}
		Native_setRemoverType(nativeDirect, info.type);
		Native_setRemoverSize(nativeDirect, info.size);

		if(null != mSpenHapticSound) {
			mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeDirect));
		}

		if(null != mRemoverChangeListener) {
			mRemoverChangeListener.onChanged(info);
		}
	}

	@Override
	public SpenSettingRemoverInfo getRemoverSettingInfo() {
		if (0 == nativeDirect) {
			return null;
		}

		SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();

		info.type = Native_getRemoverType(nativeDirect);
		info.size = Native_getRemoverSize(nativeDirect);

		return info;
	}

	/**
	 * The scroll bar learns the action first, then the hover pointer is refreshed from the
	 * engine's current pen or eraser. Actions 2, 3 and 5 get their own image, and any other action
	 * clears it. The engine is updated last.
	 */
	@Override
	public void setToolTypeAction(int toolType, int action) {
		if (0 == nativeDirect) {
			return;
		}

		mScroll.setToolTypeAction(toolType, action);

		if (mIsToolTip && mHoverPointer != null) {
			if(action == 2 && (null != mToolTip)) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeDirect), Native_getPenColor(nativeDirect), Native_getPenSize(nativeDirect)));
				mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeDirect));
			} else if(action == 3 && (null != mToolTip)) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeDirect)));
				mHoverPointer.setPenHoverPoint(null);
			} else if(action == 5 && (null != mToolTip)) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
				mHoverPointer.setPenHoverPoint(null);
			} else {
				mHoverPointer.setPointerDrawable(null);
				mHoverPointer.setPenHoverPoint(null);
			}
		}
		Native_setToolTypeAction(nativeDirect, toolType, action);
	}

	@Override
	public int getToolTypeAction(int toolType) {
		if (0 == nativeDirect) {
			return 0;
		}
		return Native_getToolTypeAction(nativeDirect, toolType);
	}

	/**
	 * Page width, or 0 with no page. setTextSettingInfo and getTextSettingInfo scale text size
	 * from it.
	 */
	@Override
	public int getCanvasWidth() {
		if (0 == nativeDirect) {
			return 0;
		}

		return (null != mPageDoc) ? mPageDoc.getWidth() : 0;
	}

	@Override
	public int getCanvasHeight() {
		if (0 == nativeDirect) {
			return 0;
		}

		return (null != mPageDoc) ? mPageDoc.getHeight() : 0;
	}

	@Override
	public void setBackgroundColorChangeListener(Object object,
			SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
		if (0 == nativeDirect) {
			return;
		}

		// A null first argument drops the call and leaves the old listener in place.
		if (null == object) {
			return;
		}
		Log.d(TAG, "setBackgroundColorListener");
		mBackgroundColorChangeListener = listener;

		if (null != mPageDoc && mPageDoc.isValid() && null != mBackgroundColorChangeListener) {
			// The background counts as opaque when its alpha byte is 0xFF, or when the page has a
			// background image. For example, 0x80FFFFFF gives 0x80 and counts as not opaque unless
			// an image is present. The listener fires only when this differs from the last
			// reported value.
			boolean isMagicPen = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF ? true : false;
			isMagicPen |= mPageDoc.hasBackgroundImage();
			if (isMagicPen != mMagicPenEnabled) {
				mBackgroundColorChangeListener.onChanged(isMagicPen);
				mMagicPenEnabled = isMagicPen;
			}
		}
	}

	/*=============================================================================*/
	public void setZoom(float centerX, float centerY, float ratio) {
		if (0 == nativeDirect) {
			return;
		}
		Native_setZoom(nativeDirect, centerX, centerY, ratio);
	}

	public float getZoomRatio() {
		if (0 == nativeDirect) {
			return 0;
		}
		return Native_getZoomRatio(nativeDirect);
	}

	public boolean setMaxZoomRatio(float ratio) {
		if (0 == nativeDirect) {
			return false;
		}
		return Native_setMaxZoomRatio(nativeDirect, ratio);
	}

	public float getMaxZoomRatio() {
		if (0 == nativeDirect) {
			return 0;
		}
		return Native_getMaxZoomRatio(nativeDirect);
	}

	public boolean setMinZoomRatio(float ratio) {
		if (0 == nativeDirect) {
			return false;
		}
		return Native_setMinZoomRatio(nativeDirect, ratio);
	}

	public float getMinZoomRatio() {
		if (0 == nativeDirect) {
			return 0;
		}
		return Native_getMinZoomRatio(nativeDirect);
	}

	/*=============================================================================*/
	public void setPan(PointF pos) {
		if (0 == nativeDirect) {
			return;
		}

		if (null == pos) {
			SpenError.ThrowUncheckedException(7,
					" position instance must not be null");
			return;
		}
		Native_setPan(nativeDirect, pos.x, pos.y, true);
	}

	public PointF getPan() {
		if (0 == nativeDirect) {
			return null;
		}
		PointF pos = new PointF();
		Native_getPan(nativeDirect, pos);
		return pos;
	}

	/*=============================================================================*/
	public void setBlankColor(int blankColor) {
		if (0 == nativeDirect) {
			return;
		}

		if (blankColor != mBlackPaint.getColor()) {
			mBlackPaint.setColor(blankColor);
			mPageEffectManager.setPaint(mBlackPaint);
			onUpdateCanvas(null, false);
		}
	}

	public int getBlankColor() {
		if (0 == nativeDirect) {
			return 0;
		}
		return mBlackPaint.getColor();
	}

	/*=============================================================================*/
	synchronized public boolean setPageDoc(SpenPageDoc pageDoc, boolean isUndoable) {
		if (0 == nativeDirect) {
			return false;
		}

		boolean result = false;

		// The null case leaves the buffers and sizes as they were.
		if (null == pageDoc) {
			Log.e(TAG, "setPageDoc is closed");
			result = Native_setPageDoc(nativeDirect, null, isUndoable);
			mPageDoc = null;
			return false;
		}

		if (pageDoc.equals(mPageDoc)) {
			Log.e(TAG, "setPageDoc is same");
			return true;
		}

		if (false == pageDoc.isValid()) {
			Log.e(TAG, "setPageDoc is closed");
			return false;
		}

		if (mPageEffectManager != null && mPageEffectManager.isWorking()) {
			return false;
		}

		// Must precede Native_setPageDoc so the engine already has buffers of the new page's size.
		createBitmap(pageDoc);
		mPageDoc = pageDoc;

		if ((null != mPageDoc) && mPageDoc.isValid()
				&& null != mBackgroundColorChangeListener) {
			boolean isMagicPen = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF ? true : false;
			isMagicPen |= mPageDoc.hasBackgroundImage();
			if (isMagicPen != mMagicPenEnabled) {
				mBackgroundColorChangeListener.onChanged(isMagicPen);
				mMagicPenEnabled = isMagicPen;
			}
		}

		result = Native_setPageDoc(nativeDirect, mPageDoc, isUndoable);
		if (result == false) {
			mPageDoc = null;
		}

		// Zeroing the sizes forces createBitmap to reallocate for the next page even if it has the
		// old size.
		if (null == mPageDoc) {
			mBitmapWidth = 0;
			mBitmapHeight = 0;
			if (null != mFrameBuffer) {
				mFrameBuffer.recycle();
				mFrameBuffer = null;
			}

			if (null != mThumbBuffer) {
				mThumbBuffer.recycle();
				mThumbBuffer = null;
			}
			return false;
		}
		return result;
	}

	/**
	 * Switches pages with a transition. The old screen is captured before createBitmap replaces
	 * the buffers, and the new page is panned to curDeltaY before the animation starts. It returns
	 * true even when the engine refuses the page.
	 */
	synchronized public boolean setPageDoc(SpenPageDoc pageDoc, int actionType, int effectType, float curDeltaY) {
		if (0 == nativeDirect) {
			return false;
		}

		if (null == pageDoc) {
			Log.e(TAG, "setPageDoc is closed");
			Native_setPageDoc(nativeDirect, null, false);
			mPageDoc = null;
			return false;
		}

		if (pageDoc.equals(mPageDoc)) {
			Log.e(TAG, "setPageDoc is same");
			return true;
		}

		if (false == pageDoc.isValid()) {
			Log.e(TAG, "setPageDoc is closed");
			return false;
		}

		// A transition already running rejects the switch.
		if (mPageEffectManager.isWorking()) {
			return false;
		}

		Log.d(TAG, "setPageDoc, direction=" + actionType);
		mPageEffectManager.setType(effectType);
		mPageEffectManager.setCanvasInformation(
				mScreenStartX, mScreenStartY, mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight);
		mPageEffectManager.saveScreenshot();

		createBitmap(pageDoc);
		mPageDoc = pageDoc;

		if ((null != mPageDoc) && mPageDoc.isValid()
				&& null != mBackgroundColorChangeListener) {
			boolean isMagicPen = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF ? true : false;
			isMagicPen |= mPageDoc.hasBackgroundImage();
			if (isMagicPen != mMagicPenEnabled) {
				mBackgroundColorChangeListener.onChanged(isMagicPen);
				mMagicPenEnabled = isMagicPen;
			}
		}

		// The last argument is false here, unlike user pans, when the new page is placed at
		// curDeltaY.
		Native_setPan(nativeDirect, 0, curDeltaY, false);
		Native_setPageDoc(nativeDirect, mPageDoc, false);
		mPageEffectManager.startAnimation(actionType);

		return true;
	}

	synchronized public SpenPageDoc getPageDoc() {
		return mPageDoc;
	}

	/*=============================================================================*/
	synchronized public void update() {
		if (0 == nativeDirect) {
			return;
		}

		if (!Native_update(nativeDirect)) {
			SpenError.ThrowUncheckedException(SpenError.getError(),
					"We can't update this state, we can update just for append object");
		}

		if (null != mPageDoc && mPageDoc.isValid()
				&& null != mBackgroundColorChangeListener) {
			boolean isMagicPen = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF ? true : false;
			isMagicPen |= mPageDoc.hasBackgroundImage();
			if (isMagicPen != mMagicPenEnabled) {
				mBackgroundColorChangeListener.onChanged(isMagicPen);
				mMagicPenEnabled = isMagicPen;
			}
		}
	}

	/*=============================================================================*/
	public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] infoArray) {
		if (0 == nativeDirect) {
			return;
		}

		if (!Native_updateHistory(nativeDirect)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), "We can't undo");
		}
	}

	public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] infoArray) {
		if (0 == nativeDirect) {
			return;
		}

		if (!Native_updateHistory(nativeDirect)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), "We can't redo");
		}
	}

	/**
	 * Listener setters store nothing after close, so a listener set then is not kept.
	 */
	public void setPreTouchListener(SpenTouchListener l) {
		if (0 == nativeDirect) {
			return;
		}
		mPreTouchListener = l;
	}

	public void setTouchListener(SpenTouchListener l) {

		if (0 == nativeDirect) {
			return;
		}

		mTouchListener = l;
	}

	public void setFlickListener(SpenFlickListener l) {
		if (0 == nativeDirect) {
			return;
		}
		mFlickListener = l;
	}

	public void setHoverListener(SpenHoverListener l) {
		if (0 == nativeDirect) {
			return;
		}
		mHoverListener = l;
	}

	public void setColorPickerListener(SpenColorPickerListener l) {
		if (0 == nativeDirect) {
			return;
		}
		mColorPickerListener = l;
	}

	public void setZoomListener(SpenZoomListener l) {
		if (0 == nativeDirect) {
			return;
		}
		mZoomListener = l;
	}

	public void setPageEffectListener(SpenPageEffectListener l) {
		if (0 == nativeDirect) {
			return;
		}
		mPageEffectListener = l;
	}

	public void setPenChangeListener(SpenPenChangeListener l) {
		if (0 == nativeDirect) {
			return;
		}
		mPenChangeListener = l;
	}

	public void setEraserChangeListener(SpenEraserChangeListener listener) {
		if (0 == nativeDirect) {
			return;
		}
		mEraserChangeListener = listener;
	}

	public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
		if (0 == nativeDirect) {
			return;
		}
		mRemoverChangeListener = listener;
	}

	public void setTextChangeListener(SpenTextChangeListener listener) {
		if (0 == nativeDirect) {
			return;
		}
		mTextChangeListener = listener;
	}

	public void setControlListener(SpenControlListener l) {
		if (0 == nativeDirect) {
			return;
		}
		mControlListener = l;
	}

	/*=============================================================================*/
	public Bitmap captureCurrentView(boolean isFullScreen) {
		if (0 == nativeDirect) {
			return null;
		}

		Bitmap bitmapBuffer = null;
		try {
			Log.d(TAG, "RtoCvs[" + mRtoCvsItstFrmWidth + ", " + mRtoCvsItstFrmHeight + "] Frame["
					+ mScreenWidth + ", " + mScreenHeight + "]");

			if (0 != mRtoCvsItstFrmWidth && 0 != mRtoCvsItstFrmHeight) {
				if (!isFullScreen) {
					bitmapBuffer = Bitmap.createBitmap(mRtoCvsItstFrmWidth,
							mRtoCvsItstFrmHeight, Bitmap.Config.ARGB_8888);
				} else {
					bitmapBuffer = Bitmap.createBitmap(mScreenWidth, mScreenHeight,
							Bitmap.Config.ARGB_8888);
				}
			} else {
				return null;
			}
		} catch (Throwable t) {
			Log.e(TAG, "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}
		// For the frame alone, the canvas is shifted so the frame's top-left lands at the bitmap
		// origin.
		Canvas capCanvas = new Canvas(bitmapBuffer);
		if (!isFullScreen) {
			capCanvas.translate(-mScreenStartX, -mScreenStartY);
		}
		// Always the full buffer, never the thumbnail, whatever onUpdateCanvas last chose.
		updateCanvas(capCanvas, false);
		return bitmapBuffer;
	}

	/**
	 * Scales the full page buffer, not the view. Example: a 1000x800 page at scale 0.5 gives
	 * 500x400. Without a buffer, as after close or a failed page, it returns null.
	 */
	public Bitmap capturePage(float scale) {
		if (null == mFrameBuffer) {
			return null;
		} else {
			return Bitmap.createScaledBitmap(mFrameBuffer, (int) (mBitmapWidth * scale),
					(int) (mBitmapHeight * scale), true);
		}
	}

	public void setZoomable(boolean isZoomable) {
		if (0 == nativeDirect) {
			return;
		}

		Native_enableZoom(nativeDirect, isZoomable);
	}

	public boolean isZoomable() {
		if (0 == nativeDirect) {
			return false;
		}

		return Native_isZoomable(nativeDirect);
	}

	/**
	 * Only stores the flag. Pointer images change at the next setting or tool-action call.
	 */
	public void setToolTipEnabled(boolean toolTipEnable) {
		Log.d(TAG, "setToolTipEnabled=" + toolTipEnable);
		mIsToolTip = toolTipEnable;
	}

	public boolean isToolTipEnabled() {
		return mIsToolTip;
	}

	/**
	 * Sets whether to enable the double-tap.[Default: false] If the double-tap
	 * is disabled, the zoom-in/out function does not run.
	 * 
	 * @param isDoubleTapEnabled
	 *            Set whether to enable the flag to zoom in/out.
	 */
	public void setDoubleTapEnabled(boolean isDoubleTapEnabled) {
		Log.d(TAG, "setDoubleTapEnabled=" + isDoubleTapEnabled);
		mIsDoubleTap = isDoubleTapEnabled;
	}

	/**
	 * Gets whether to enable the double tap.
	 * 
	 * @return {@code true} when the double tap operation is enabled.
	 */
	public boolean isDoubleTapEnabled() {
		return mIsDoubleTap;
	}

	/**
	 * Sets the control.
	 * 
	 * @param control
	 *            A {@link SpenControlBase} control.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void setControl(SpenControlBase control) {
		if (0 == nativeDirect) {
			return;
		}

		if (null == control) {
			SpenError.ThrowUncheckedException(7,
					" control instance must not be null");
			return;
		}

		if (null != mControl) {
			mControl.close();
			mControl = null;
		}

		Log.d(TAG, "setControl");
		// Makes onTouchControl forward the rest of the current gesture to the new control.
		mIsControlSelect = true;
		mControl = control;
		mControl.setListener(new BaseControlListener());
		mControl.setSmartGuideEnabled(mSmartGuideEnabled);
		mControl.fit();

		if (mControl instanceof SpenTextBoxInterface) {
			if (mControl instanceof SpenControlTextBox) {
				SpenControlTextBox textBody = (SpenControlTextBox) mControl;
				textBody.setActionListener(new OnTextActionListener());
				textBody.setDisableDoubleTapTextSelection(true);
			} else if (mControl instanceof SpenControlShape) {
				SpenControlShape shapeTextBody = (SpenControlShape) mControl;
				shapeTextBody.setActionListener(new OnTextActionListener());
				shapeTextBody.setDisableDoubleTapTextSelection(true);
			}

		}
		if (null != mParentLayout) {
			mParentLayout.addView(mControl);
		}
	}

	public SpenControlBase getControl() {
		if (0 == nativeDirect) {
			return null;
		}

		return mControl;
	}

	/**
	 * The flag makes any closeControl call made while the control is closing return immediately.
	 * An IllegalArgumentException from close is printed and ignored.
	 */
	@Override
	public void closeControl() {
		if (0 == nativeDirect || mTransactionClosingControl) {
			return;
		}

		mTransactionClosingControl = true;
		if (null != mControl) {
			try {
				mControl.close();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		mTransactionClosingControl = false;
	}

	/**
	 * After enabling or disabling, the view is redrawn from the full buffer.
	 */
	public void setScrollBarEnabled(boolean isScroll) {
		if (0 == nativeDirect) {
			return;
		}

		if(null != mScroll) {
			mScroll.enableScroll(isScroll);
			onUpdateCanvas(null, false);
		}
	}

	public boolean isScrollBarEnabled() {
		if (0 == nativeDirect) {
			return false;
		}

		return (null != mScroll) ? mScroll.isScroll() : false;
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean isScroll) {
		if (0 == nativeDirect) {
			return;
		}

		if(null != mScroll) {
			mScroll.enableHorizontalScroll(isScroll);
		}
	}

	@Override
	public boolean isHorizontalScrollBarEnabled() {
		if (0 == nativeDirect) {
			return false;
		}

		return (null != mScroll) ? mScroll.isHorizontalScroll() : false;
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean isScroll) {
		if (0 == nativeDirect) {
			return;
		}

		if(null != mScroll) {
			mScroll.enableVerticalScroll(isScroll);
		}
	}

	@Override
	public boolean isVerticalScrollBarEnabled() {
		if (0 == nativeDirect) {
			return false;
		}

		return (null != mScroll) ? mScroll.isVerticalScroll() : false;
	}

	/**
	 * True only for an open text control that reports itself editable. onRequestScroll uses it to
	 * decide clamping.
	 */
	public boolean isEditableTextBox() {
		return (null != mControl
				&& mControl instanceof SpenTextBoxInterface && ((SpenTextBoxInterface) mControl).isEditable());
	}

	/**
	 * Moves every stroke from the frame's first child container back onto the page, then redraws.
	 * The list is copied first because strokes are removed from the container during the loop.
	 * Non-stroke children stay in the container.
	 */
	private void restoreStrokes(SpenObjectContainer strokeFrameInfo) {
		if (null == mPageDoc || !mPageDoc.isValid()) {
			return;
		}
		SpenObjectContainer tempContainer = (SpenObjectContainer) strokeFrameInfo.getObject(0);
		for (SpenObjectBase curObj : new ArrayList<SpenObjectBase>(tempContainer.getObjectList())) {
			if (SpenObjectBase.TYPE_STROKE == curObj.getType()) {
				tempContainer.removeObject(curObj);
				mPageDoc.appendObject(curObj);
			}
		}
		update();
	}

	/**
	 * Cancels a running frame. A container already on the page is shown again; one from a fresh
	 * take has its strokes returned to the page.
	 */
	public void cancelStrokeFrame() {
		if (null != mStrokeFrame) {
			SpenObjectContainer container = mStrokeFrame.cancel();
			if (null != container) {
				if (STROKE_FRAME_RETAKE == container.getExtraDataInt(STROKE_FRAME_KEY)) {
					container.setVisibility(true);
					update();
				} else {
					restoreStrokes(container);
				}
			}
			mStrokeFrame = null;
		}
	}

	/**
	 * Swaps which of the container's two children is visible. A missing page or a null container
	 * throws.
	 */
	public void changeStrokeFrame(SpenObjectContainer container) {
		if (null == mPageDoc || !mPageDoc.isValid()) {
			SpenError.ThrowUncheckedException(8,
					"The vies has not SpenPageDoc instance. please use to call setPageDoc.");
		}
		if (null == container) {
			throw new IllegalArgumentException("container is null");
		}

		if (container.getObject(0).isVisible()) {
			container.getObject(0).setVisibility(false);
			container.getObject(1).setVisibility(true);
		} else {
			container.getObject(1).setVisibility(false);
			container.getObject(0).setVisibility(true);
		}
		update();
	}

	/**
	 * Starts a stroke frame on the given strokes. They are moved off the page into a hidden
	 * container of two children: an image plus the strokes, and a second image. Camera lock or a
	 * busy camera cancels with code 33 before anything moves. An empty list throws at get(0).
	 */
	public void takeStrokeFrame(Activity activity, ViewGroup rootLayout, List<SpenObjectStroke> strokeList,
			SpenStrokeFrameListener listener) {
		if (null == mPageDoc || false == mPageDoc.isValid()) {
			SpenError.ThrowUncheckedException(8,
					"The vies has not SpenPageDoc instance. please use to call setPageDoc.");
		}

		if (null == activity || null == rootLayout || null == strokeList || null == listener) {
			throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + rootLayout
					+ " stroke = " + strokeList + " listener = " + listener);
		}

		if (false == SpenEngineUtil.checkMDMCameraLock(mContext)) {
			listener.onCanceled(33, new SpenObjectContainer());
			return;
		}

		if (SpenEngineUtil.isCameraInUse()) {
			listener.onCanceled(33, null);
			return;
		}

		// Child 0 holds a blank image followed by the strokes, which leave the page before the
		// redraw.
		SpenObjectContainer tempContainer = new SpenObjectContainer();
		SpenObjectBase objBase = new SpenObjectImage();
		tempContainer.appendObject(objBase);
		for (SpenObjectStroke curObj : strokeList) {
			mPageDoc.removeObject(curObj);
			tempContainer.appendObject(curObj);
		}
		update();

		SpenObjectContainer tempContainer2 = new SpenObjectContainer();
		SpenObjectBase tempObjBase = new SpenObjectImage();
		tempContainer2.appendObject(tempObjBase);
		// The wrapper is hidden and not rotatable, and marked TAKE so onCompleted appends it to
		// the page.
		SpenObjectContainer strokeFrameInfo = new SpenObjectContainer();
		strokeFrameInfo.setRotatable(false);
		strokeFrameInfo.setVisibility(false);
		strokeFrameInfo.appendObject(tempContainer);
		strokeFrameInfo.appendObject(tempContainer2);
		strokeFrameInfo.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_TAKE);

		mUpdateStrokeFrameListener = listener;

		Bitmap bitmap = null;
		// Only the first stroke's pen decides whether the page background is copied for the frame.
		// Without enough memory for that copy, the strokes go back to the page and no frame
		// starts.
		if (strokeList.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
			try {
				bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "Out of memory error");
				restoreStrokes(strokeFrameInfo);
				return;
			}

			if (null != bitmap) {
				Native_getBackgroundBitmap(nativeDirect, bitmap);
			}
		}

		// The frame gets a full-view capture, page size, last frame type, pan, zoom and frame
		// offset, and reports to mThisStrokeFrameListener.
		mStrokeFrame = new SpenStrokeFrame();
		mStrokeFrame.take(activity, captureCurrentView(true), bitmap, mPageDoc.getWidth(), mPageDoc.getHeight(),
				mStrokeFrameType, strokeFrameInfo, mThisStrokeFrameListener, getPan(), getZoomRatio(),
				getFrameStartPosition(), rootLayout);
	}

	/**
	 * Reopens an existing frame container. Camera lock or a busy camera cancels with code 34 and
	 * leaves the container as it was.
	 */
	public void retakeStrokeFrame(Activity activity, ViewGroup rootLayout, SpenObjectContainer strokeFrameInfo,
			SpenStrokeFrameListener listener) {
		if (null == mPageDoc || false == mPageDoc.isValid()) {
			SpenError.ThrowUncheckedException(8,
					"The vies has not SpenPageDoc instance. please use to call setPageDoc.");
		}

		if (null == activity || null == rootLayout || null == strokeFrameInfo || null == listener) {
			throw new IllegalArgumentException(
					"Arguments is null. activity = " + activity + " viewgroup = " + rootLayout + " stroke = "
							+ strokeFrameInfo + " listener = " + listener);
		}

		if (false == SpenEngineUtil.checkMDMCameraLock(mContext)) {
			listener.onCanceled(34, strokeFrameInfo);
			return;
		}

		if (SpenEngineUtil.isCameraInUse()) {
			listener.onCanceled(34, strokeFrameInfo);
			return;
		}

		// The container is hidden during the retake, and control touch is disabled until 30 ms
		// after the retake starts.
		strokeFrameInfo.setVisibility(false);
		update();

		// Prevent the some events when retake StrokeFrame
		if (null != mControl) {
			mControl.setTouchEnabled(false);
		}

		// Only the first stroke child is examined, since the loop breaks after it. On a memory
		// failure the container is shown again and touch re-enabled before returning.
		Bitmap bitmap = null;
		SpenObjectContainer tempContainer = (SpenObjectContainer) strokeFrameInfo.getObject(0);
		List<SpenObjectBase> object = tempContainer.getObjectList();
		// Only the first stroke decides whether the background is needed
		for (SpenObjectBase curObj : object) {
			if (SpenObjectBase.TYPE_STROKE != curObj.getType()) {
				continue;
			}
			if (((SpenObjectStroke) curObj).getPenName()
							.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
				try {
					bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "Out of memory error");
					strokeFrameInfo.setVisibility(true);
					update();
					if (null != mControl) {
						mControl.setTouchEnabled(true);
					}
					return;
				}

				if (null != bitmap) {
					Native_getBackgroundBitmap(nativeDirect, bitmap);
				}
			}
			break;
		}

		mStrokeFrame = new SpenStrokeFrame();
		mStrokeFrame.retake(activity, captureCurrentView(true), bitmap, mPageDoc.getWidth(), mPageDoc.getHeight(),
				mStrokeFrameType, strokeFrameInfo, mThisStrokeFrameListener, getPan(), getZoomRatio(),
				getFrameStartPosition(), rootLayout);

		// Re-enable control touch shortly after the retake starts
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != mControl) {
					mControl.setTouchEnabled(true);
				}
			}
		}, 30);
	}

	/**
	 * Frame offset inside the view, as used by the stroke frame and control coordinate requests.
	 */
	public PointF getFrameStartPosition() {
		if (0 == nativeDirect) {
			return null;
		}

		return new PointF(mScreenStartX, mScreenStartY);
	}

	/**
	 * Passes the smart-scale limits straight to the detector.
	 */
	public void setSmartScaleEnabled(boolean enabled, Rect limit, int width, int height, float ratioLimitMin,
			float ratioLimitMax) {
		if (0 == nativeDirect) {
			return;
		}

		if (null != mSmartScaleGestureDetector)
			mSmartScaleGestureDetector.enableSmartScale(enabled, limit, width, height, ratioLimitMin, ratioLimitMax);
	}

	public boolean isSmartScaleEnabled() {
		if (0 == nativeDirect) {
			return false;
		}

		return (null != mSmartScaleGestureDetector) ? mSmartScaleGestureDetector.isSmartScaleEnabled() : false;
	}

	public void setHorizontalSmartScrollEnabled(
			boolean enabled, Rect bound, Rect contentRect, int guideAreaBackground, int guideAreaLine) {
		if (0 == nativeDirect) {
			return;
		}

		if (null != mSmartScaleGestureDetector) {
			mSmartScaleGestureDetector.enableHorizontalSmartScroll(
					enabled, bound, contentRect, guideAreaBackground, guideAreaLine);
		}
	}

	public boolean isHorizontalSmartScrollEnabled() {
		if (0 == nativeDirect) {
			return false;
		}

		return (null != mSmartScaleGestureDetector) ? mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled() : false;
	}

	public void setVerticalSmartScrollEnabled(
			boolean enabled, Rect bound, Rect contentRect, int guideAreaBackground, int guideAreaLine) {
		if (0 == nativeDirect) {
			return;
		}

		if (null != mSmartScaleGestureDetector) {
			mSmartScaleGestureDetector.enableVerticalSmartScroll(
					enabled, bound, contentRect, guideAreaBackground, guideAreaLine);
		}
	}

	public boolean isVerticalSmartScrollEnabled() {
		if (0 == nativeDirect) {
			return false;
		}

		return (null != mSmartScaleGestureDetector) ? mSmartScaleGestureDetector.isVerticalSmartScrollEnabled() : false;
	}

	/**
	 * Looks up a string by name in the resources of the Spen package. It returns null when those
	 * resources or the name are missing.
	 */
	private String getResourceString(String name) {
		Resources res = mSdkResources;
		if (res != null) {
			int id = res.getIdentifier(name, "string", Spen.getSpenPackageName());
			return (0 != id) ? res.getString(id) : null;
		}
		return null;
	}

	/**
	 * Any toast still showing is cancelled before the message is shown.
	 */
	@SuppressWarnings("unused")
	private void onShowRemoverMessage() {
		Log.d(TAG, "onShowRemoverMessage");
		mRemoverToastMessage.cancel();
		mRemoverToastMessage = Toast.makeText(mContext, getResourceString("string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
		mRemoverToastMessage.show();
	}

	/**
	 * Builds the control for objects chosen by the engine. While a control is open, state 0 is
	 * refused; otherwise the old control is closed unless its touch is disabled. An empty or null
	 * list returns false. It returns true when a control was set, or when the control listener
	 * declined creation.
	 */
	@SuppressWarnings("unused")
	private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int option, int state, float x, float y, int rnd) {
		if(null != mControl && state == 0) return false;
		if(null != mControl) {
			if(!mControl.isTouchEnabled()) {
				return false;
			}
			closeControl();
		}

		if(null == objectList) {
			Log.d(TAG, "onSelectObject ObjectList is nulll");
			return false;
		} else {
			if(0 == objectList.size()) {
				Log.d(TAG, "onSelectObject : selected list size is zero.");
				return false;
			}
		}

		SpenControlBase control = null;
		ArrayList<Rect> rectList = new ArrayList<Rect>();
		ArrayList<SpenContextMenuItemInfo> menus = new ArrayList<SpenContextMenuItemInfo>();
		ArrayList<Integer> menuStyles = new ArrayList<Integer>();

		// Build args.
		PointF point = new PointF(x, y);
		RectF rect = new RectF();

		Rect intRect = new Rect(0, 0, 0, 0);
		Log.d(TAG, "onSelectObject : objectList.size() =" + objectList.size());		
		// Each object rectangle is converted to screen space with the current pan and ratio,
		// collected for the listener and merged into one bounding rectangle. A null entry aborts
		// the selection.
		for (int i = 0; i < objectList.size(); i++) {
			SpenObjectBase object = objectList.get(i);
			if (null == object) {
				Log.d(TAG, "onSelectObject : object is null.");
				return false;
			}
			Rect curRect = new Rect();
			SpenEngineUtil.relativeCoordinate(rect, object.getRect(), mDeltaX, mDeltaY, mRatio);
			rect.round(curRect);

			rectList.add(curRect);
			intRect.union(curRect);
		}
		Log.d(TAG, "onSelectObject : boundaryRect finished");		

		// The listener can change the style in menuStyles[0]; it starts at 0.
		menuStyles.add(0);
		SpenObjectBase object = null;
		// Multiple objects: the listener is asked first and can veto. Otherwise the objects are
		// selected in the page when nothing is selected yet, and a list control is built.
		if (objectList.size() > 1) {
			if (null != mControlListener
					&& (!mControlListener.onCreated(objectList, rectList, menus, menuStyles, state, point))) {
				return true;
			} else {
				if (0 == mPageDoc.getSelectedObjectCount()) {
					try {
						mPageDoc.selectObject(objectList);
					} catch (IllegalArgumentException e) {
						Log.e(TAG, "selectObject : object is not in current layer");
						return false;
					} catch (IllegalStateException e) {
						Log.e(TAG, "selectObject : pageDoc is not loaded");
						return false;
					}
				}
			}
			control = new SpenControlList(mContext, mPageDoc);
			control.setStyle(menuStyles.get(0));
			control.setContextMenu(menus);
			((SpenControlList) control).setObject(objectList);
		} else {
			object = objectList.get(0);
			// An existing selection in the page is kept; the page reports errors through
			// exceptions, which end with false.
			if (0 == mPageDoc.getSelectedObjectCount()) {
				try {
					mPageDoc.selectObject(object);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "selectObject : object is not in current layer");
					return false;
				} catch (IllegalStateException e) {
					Log.e(TAG, "selectObject : pageDoc is not loaded");
					return false;
				}
			}
			switch (object.getType()) {
			case SpenObjectBase.TYPE_STROKE: {
				Log.d(TAG, "TYPE_STROKE");
				control = new SpenControlStroke(mContext, mPageDoc);
				((SpenControlStroke) control).setObject((SpenObjectStroke) object);
				break;
			}
			case SpenObjectBase.TYPE_IMAGE: {
				Log.d(TAG, "TYPE_IMAGE");
				control = new SpenControlImage(mContext, mPageDoc);
				((SpenControlImage) control).setObject((SpenObjectImage) object);
				break;
			}
			case SpenObjectBase.TYPE_CONTAINER: {
				Log.d(TAG, "TYPE_CONTAINER");
				control = new SpenControlContainer(mContext, mPageDoc);
				((SpenControlContainer) control).setObject((SpenObjectContainer) object);
				break;
			}
			case SpenObjectBase.TYPE_TEXT_BOX: {
				Log.d(TAG, "TYPE_TEXT_BOX");
				// Text boxes are editable unless any tool type has action 6 or state is 2. In
				// state 0 an editable box shows the soft keyboard only when the touch came with
				// tool action 7.
				boolean isEditable = true;
				if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) == 6
						|| getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 6
						|| getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) == 6
						|| getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) == 6 ||
						state == 2) {
					isEditable = false;
				}

				if (null == mTextSettingInfo) {
					mTextSettingInfo = new SpenSettingTextInfo();
				}
				SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

				control = new SpenControlTextBox(mContext, mPageDoc);

				((SpenControlTextBox) control).setObject((SpenObjectTextBox) object);
				if (state == 0) {
					if (isEditable) {
						((SpenControlTextBox) control).setShowSoftInputEnable(mIsTouchPre);
					}
				}
				((SpenControlTextBox) control).setEditable(isEditable);

				break;
			}
			case SpenObjectBase.TYPE_LINE: {
				Log.d(TAG, "TYPE_LINE");
				control = new SpenControlLine(mContext, mPageDoc);
				((SpenControlLine) control).setObject((SpenObjectLine) object);
				break;
			}
			case SpenObjectBase.TYPE_SHAPE: {
				Log.d(TAG, "TYPE_SHAPE");
				// Shapes are editable only with tool action 7 on finger, stylus or mouse and state
				// 1.
				boolean isEditable = false;
				if ((getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) == 7
						|| getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 7
						|| getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) == 7) && state == 1) {
					isEditable = true;
				}
				if (null == mTextSettingInfo) {
					mTextSettingInfo = new SpenSettingTextInfo();
				}
				SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

				control = new SpenControlShape(mContext, mPageDoc);

				((SpenControlShape) control).setObject((SpenObjectShape) object);
				if (isEditable) {
					((SpenControlShape) control).setShowSoftInputEnable(mIsTouchPre);
				}
				((SpenControlShape) control).setEditable(isEditable);

				break;
			}
			}
			// Single objects ask the listener only after the control is built. A false answer
			// leaves the new control unused and returns true.
			if (null != mControlListener) {
				if (!mControlListener.onCreated(objectList, rectList, menus, menuStyles,
						state, point)) {
					return true;
				}
			}
			// An object type with no case above leaves control null, so no control opens.
			if (null == control) {
				return false;
			}
			control.setStyle(menuStyles.get(0));
			control.setContextMenu(menus);
			control.setFocusable(true);
			control.requestFocus();
			control.setNextFocusDownId(240784);
			// Whenever the control gains focus, it is sent a DPAD_RIGHT key down.
			control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (null != mControl) {
							mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_DPAD_RIGHT));
						}
					}
				}
			});
		}
		setControl(control);

		return true;
	}

	@SuppressWarnings("unused")
	private void onHyperText(String type, int action, int handle) {
		if (null != mHyperTextListener && null != mPageDoc) {
			SpenObjectBase object = mPageDoc.getObjectByRuntimeHandle(handle);
			mHyperTextListener.onSelected(type, action, (SpenObjectTextBox) object);
		}
	}

	/**
	 * Refits the control while its first object is still on the page, and closes it otherwise.
	 */
	private void fitControlToObject() {
		if (null != mControl) {
			ArrayList<SpenObjectBase> curList = mControl.getObjectList();
			if (mPageDoc.isObjectContained(curList.get(0))) {
				mControl.fit();
				mControl.invalidate();
			} else {
				closeControl();
			}
		}
	}

	/*=============================================================================*/

	/**
	 * Native BaseControlListener
	 * 
	 */
	private class BaseControlListener implements SpenControlBase.ActionListener {
		@Override
		public void onClosed(ArrayList<SpenObjectBase> objectList) {
			Log.d(TAG, "BaseControlListener onClosed");

			if (null != mControl) {
				// Detach the control view from the parent layout
				if (null != mParentLayout) {
					mParentLayout.removeView(mControl);
				}
			}

			if (null != mPageDoc && mPageDoc.isValid()) {
				try {
					mPageDoc.selectObject((SpenObjectBase) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mControl = null;
			if (null != mControlListener) {
				mControlListener.onClosed(objectList);
			}

			if (null != mPageDoc && mPageDoc.isValid()
					&& mPageDoc.getObjectCount(true) > 0) {
				// Rebuild the frame buffer for update
				update();
			}
		}

		@Override
		public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
			Log.d(TAG, "onObjectChanged");

			if (0 == nativeDirect) {
				return;
			}

			if (null == mControl) {
				return;
			}

			if (null != mControlListener) {
				mControlListener.onObjectChanged(objectList);
			}

			update();
		}

		@Override
		public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean visible, boolean isImmediateUpdate) {
			Log.d(TAG, "onVisibleUpdated : visible = " + (visible ? "true" : "false") +
					", drawImmediately = " + (isImmediateUpdate ? "true" : "false"));
			if(null == objectList) {
				Log.d(TAG, "onVisibleUpdated : objectList is null.");
				return;
			} else {
				if(0 == objectList.size() || null == objectList.get(0)) {
					Log.d(TAG, "onVisibleUpdated : the size of list is zero.");
					return;
				}
			}

			if (!visible) {
				if (null != mTextVisibleUpdateRunnable) {
					mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
				}
				if(isImmediateUpdate) {
					Log.d(TAG, "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
					Native_inVisibleUpdate(nativeDirect, mControl.getObjectBase().getRuntimeHandle(), false, false);
				} else {
					if( null == mTextInvisibleUpdateRunnable ) {
						mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), false);
					} else {
						mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
						mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
					}
					mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
				}

			} else if ( visible ) {
				if (null != mTextInvisibleUpdateRunnable) {
					mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
				}
				if(isImmediateUpdate) {
					Log.d(TAG, "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
					Native_inVisibleUpdate(nativeDirect, mControl.getObjectBase().getRuntimeHandle(), true, true);
				} else {
					if( null == mTextVisibleUpdateRunnable ) {
						mTextVisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), true);
					} else {
						mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
						mTextVisibleUpdateRunnable.setObject(objectList.get(0));
					}
					mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
				}
			}
		}

		@Override
		public void onRectChanged(RectF newRect, SpenObjectBase object) {
			if (null != mControlListener) {
				mControlListener.onRectChanged(newRect, object);
			}
		}

		@Override
		public void onRotationChanged(float newAngle, SpenObjectBase object) {
			if (null != mControlListener) {
				mControlListener.onRotationChanged(newAngle, object);
			}
		}

		@Override
		public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int action) {
			if (null != mControlListener) {
				mControlListener.onMenuSelected(objectList, action);
			}
		}

		@Override
		public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
			// The frame rectangle is given in view coordinates, from the start offsets and frame
			// size.
			info.frameRect.set(mScreenStartX, mScreenStartY, mScreenStartX + mRtoCvsItstFrmWidth, mScreenStartY + mRtoCvsItstFrmHeight);
			info.pan = getPan();
			info.zoomRatio = getZoomRatio();
		}

		@Override
		public void onRequestScroll(float dx, float dy) {
			if (0 == nativeDirect) {
				return;
			}

			PointF pos = new PointF();
			Native_getPan(nativeDirect, pos);
			pos.x += dx;
			pos.y += dy;
			if(isEditableTextBox()) {
				Native_setPan(nativeDirect, pos.x, pos.y, true);
			} else {
				Native_setPan(nativeDirect, pos.x, pos.y, (mRatio == 1.0f));
			}
		}

		@Override
		public Drawable onRequestHoveringImage() {
			return mHoverDrawable;
		}

		@Override
		public int onRequestPixel(int x, int y) {
			if (null == mFrameBuffer) {
				return 0;
			}

			Bitmap fbBitmap = mFrameBuffer;
			int fbWidth = fbBitmap.getWidth();
			int fbHeight = fbBitmap.getHeight();

			if (fbWidth > x && fbHeight > y && x >= 0 && y >= 0) {
				return fbBitmap.getPixel(x, y);
			}

			return 0;
		}

		@Override
		public Bitmap onRequestBackground() {
			return null;
		}
	}

	/**
	 * Native OnTextActionListener
	 * 
	 */
	private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {
		@Override
		public void onSettingTextInfoChanged(SpenSettingTextInfo info) {
			if ((null != mTextChangeListener)) {
				mTextChangeListener.onChanged(info, 0);
			}
		}

		@Override
		public boolean onSelectionChanged(int start, int end) {
			if (null != mTextChangeListener) {
				return mTextChangeListener.onSelectionChanged(start, end);
			}
			return true;
		}

		@Override
		public void onMoreButtonDown(SpenObjectShape object) {
			if (object.getType() == SpenObjectBase.TYPE_TEXT_BOX) {
				if (null != mTextChangeListener) {
					mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) object);
				}
			}
		}

		@Override
		public void onFocusChanged(boolean hasFocus) {
			if (mTextChangeListener != null) {
				mTextChangeListener.onFocusChanged(hasFocus);
			}
		}
	}

	/**
	 * Native OnGestureListener
	 * 
	 */
	private class OnGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
			// A fling goes to the smart-scale detector only when the down event's tool has action
			// 1.
			if (downEvent != null) {
				if (getToolTypeAction(downEvent.getToolType(0)) == 1) {
					mSmartScaleGestureDetector.onFling(downEvent, moveEvent, velocityX, velocityY);
					return true;
				} else
					return false;
			} else
				return false;
		}

		/**
		 * A long press is ignored on skipped gestures. It hides the cursor circle, and only finger
		 * long presses reach the engine.
		 */
		@Override
		public void onLongPress(MotionEvent event) {
			if (0 == nativeDirect) {
				return;
			}

			if (mIsSkipTouch) {
				return;
			}

			if(null != mLongPressListener) {
				mLongPressListener.onLongPressed(event);
			}
			if (isEraserCursor) {
				isEraserCursor = false;
				mCircleRadius = -100f;
				mRemoverRadius = -100f;
				mCirclePoint.x = -100;
				mCirclePoint.y = -100;
			}
			if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
				Native_onLongPress(nativeDirect, event, event.getToolType(0));
			}
		}

		@Override
		public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}
	}

	/**
	 * When double-tap is enabled and the tool action is none of 0, 2, 3, 4 or 5, a double tap
	 * toggles zoom between fit-to-width and 1.5 times that. Example: a 1080 screen with a 1440
	 * page fits at 0.75; once fitted, mRatioCanvasWidth equals 1080 and the next double tap zooms
	 * to 1.125. It always returns false.
	 */
	private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (!mIsDoubleTap) {
				return false;
			}

			if (getToolTypeAction(e.getToolType(0)) != 2 
					&& getToolTypeAction(e.getToolType(0)) != 3 
					&& getToolTypeAction(e.getToolType(0)) != 4
					&& getToolTypeAction(e.getToolType(0)) != 5 
					&& getToolTypeAction(e.getToolType(0)) != 0){
				Log.d(TAG, "one finger double tab");
				if (mRatioCanvasWidth == mScreenWidth) {
					setZoom(e.getX(), e.getY(), (1.5f * mScreenWidth / mBitmapWidth));
				} else {
					setZoom(e.getX(), e.getY(), (float) mScreenWidth / mBitmapWidth);
				}

				invalidate();
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	}

	/**
	 * Native OnSmartScaleGestureDetectorListener
	 * 
	 */
	private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
		@Override
		public void onChangeScale(float deltaX, float deltaY, float ratio) {

			if (null != mControl && mControl.getStyle() != 3) {
				// Close object control for preview
				closeControl();
			}
			// Zoom is enabled around setZoom and then disabled, so isZoomable reports false after
			// any smart-scale step.
			setZoomable(true);
			setZoom(deltaX, deltaY, ratio);
			setZoomable(false);
		}

		@Override
		public void onChangePan(float deltaX, float deltaY) {
			if (0 == nativeDirect) {
				return;
			}

			if (null != mControl && mControl.getStyle() != 3) {
				// Close object control for preview
				closeControl();
			}

			Native_setPan(nativeDirect, deltaX, deltaY, true);
		}

		/**
		 * Flicks are swallowed while a page transition runs. Otherwise the flick listener decides,
		 * and without a listener the flick is not handled.
		 */
		@Override
		public boolean onFlick(int orientation) {
			Log.d(TAG, "onFlick direction = " + orientation);
			if (mPageEffectManager.isWorking()) {
				return true;
			}

			if (null != mFlickListener) {
				return mFlickListener.onFlick(orientation);
			}
			return false;
		}

		@SuppressLint("InlinedApi")
		@TargetApi(16)
		@Override
		public void onUpdate() {
			// On API 16 and later, a redraw is also posted for the next animation frame.
			postInvalidate();
			if(Build.VERSION.SDK_INT >= 16){
				postInvalidateOnAnimation();
			}
		}

		@Override
		public void onUpdateScreenFrameBuffer() {
		}
	}

	/**
	 * Supplies the page transition with drawings of the current page and redraws while it runs.
	 * The second layer draws the frame buffer at the canvas origin without blank bars or centering
	 * offset.
	 */
	private class OnPageEffectListener implements SpenPageEffectHandler.Listener {

		@Override
		public void onUpdateCanvasLayer(Canvas canvas) {
			updateCanvas(canvas, false);
		}

		@Override
		public void onUpdateCanvasLayer2(Canvas canvas) {
			if (null != mPageDoc) {
				// This step is important because of animation
				Rect framebufferScaledRect = new Rect();
				SpenEngineUtil.absoluteCoordinate(framebufferScaledRect, 0, 0, mRtoCvsItstFrmWidth,
						mRtoCvsItstFrmHeight, mDeltaX, mDeltaY, mRatio);
				Rect ItstFrmRect = new Rect(0, 0, mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight);
				canvas.drawBitmap(mFrameBuffer,
						framebufferScaledRect,
						ItstFrmRect,
						mAntiAliasPaint);
			} else {
				canvas.drawColor(mBlackPaint.getColor());
			}
		}

		@Override
		public void onUpdate() {
			invalidate();
		}

		@Override
		public void onFinish() {
			invalidate();
			if(null != mPageEffectListener) {
				mPageEffectListener.onFinish();
			}
		}
	}

	/**
	 * Deferred visibility update for one object. The page and object are checked again when it
	 * runs, 20 ms after posting, so a page closed in between is only logged.
	 */
	private class UpdateRunnable implements Runnable {
		private SpenPageDoc doc;
		private SpenObjectBase obj;
		private final boolean isVisible;

		UpdateRunnable(SpenPageDoc pageDoc, SpenObjectBase object, boolean isVisible) {
			doc = pageDoc;
			obj = object;
			this.isVisible = isVisible;
		}
		public void setPageDoc(SpenPageDoc pageDoc) {
			doc = pageDoc;
		}
		public void setObject(SpenObjectBase object) {
			obj = object;
		}

		@Override
		public void run() {
			if ((0 != nativeDirect) && (null != doc) && doc.isValid() && (null != obj)) {
				Log.d(TAG, "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
				if(isVisible) {
					Native_inVisibleUpdate(nativeDirect, obj.getRuntimeHandle(), true, true);
				} else {
					Native_inVisibleUpdate(nativeDirect, obj.getRuntimeHandle(), false, false);
				}
			} else {
				Log.d(TAG, "onVisibleUpdated : UpdateRunnable.. invalid state");
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// JNI (Native Methods)
	// //////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unused")
	private static native long Native_init();

	/**
	 * The engine holds this view from construction. The RectF argument is filled by the call.
	 */
	@SuppressWarnings("unused")
	private static native boolean Native_construct(long nativeDirect, Context context, SpenDirectView directView,
			RectF pad);

	@SuppressWarnings("unused")
	private static native void Native_finalize(long nativeDirect);

	@SuppressWarnings("unused")
	private static native void Native_setScreenSize(long nativeDirect, int screenWidth, int screenHeight);

	@SuppressWarnings("unused")
	private static native boolean Native_onTouch(long nativeDirect, MotionEvent ev, int toolType);

	@SuppressWarnings("unused")
	private static native boolean Native_onHover(long nativeDirect, MotionEvent ev, int toolType);

	@SuppressWarnings("unused")
	private static native boolean Native_onLongPress(long nativeDirect, MotionEvent ev, int toolType);

	@SuppressWarnings("unused")
	private static native boolean Native_update(long nativeDirect);

	@SuppressWarnings("unused")
	private static native boolean Native_updateHistory(long nativeDirect);

	@SuppressWarnings("unused")
	private static native int Native_getToolTypeAction(long nativeDirect, int toolType);

	@SuppressWarnings("unused")
	private static native boolean Native_setToolTypeAction(long nativeDirect, int toolType, int action);

	@SuppressWarnings("unused")
	private static native int Native_getPenColor(long nativeDirect);

	@SuppressWarnings("unused")
	private static native float Native_getPenSize(long nativeDirect);

	@SuppressWarnings("unused")
	private static native String Native_getPenStyle(long nativeDirect);

	@SuppressWarnings("unused")
	private static native boolean Native_isPenCurve(long nativeDirect);

	@SuppressWarnings("unused")
	private static native void Native_setPenColor(long nativeDirect, int color);

	@SuppressWarnings("unused")
	private static native void Native_setPenSize(long nativeDirect, float size);

	@SuppressWarnings("unused")
	private static native boolean Native_setPenStyle(long nativeDirect, String name);

	@SuppressWarnings("unused")
	private static native void Native_enablePenCurve(long nativeDirect, boolean isCurvable);

	@SuppressWarnings("unused")
	private static native String Native_getAdvancedSetting(long nativeDirect);

	@SuppressWarnings("unused")
	private static native void Native_setAdvancedSetting(long nativeDirect, String attribute);

	@SuppressWarnings("unused")
	private static native void Native_setBitmap(long nativeDirect, Bitmap buffer);

	@SuppressWarnings("unused")
	private static native void Native_setThumbBitmap(long nativeDirect, Bitmap buffer);

	@SuppressWarnings("unused")
	private static native float Native_getEraserSize(long nativeDirect);

	@SuppressWarnings("unused")
	private static native int Native_getEraserType(long nativeDirect);

	@SuppressWarnings("unused")
	private static native boolean Native_setEraserSize(long nativeDirect, float size);

	@SuppressWarnings("unused")
	private static native int Native_getRemoverType(long nativeDirect);

	@SuppressWarnings("unused")
	private static native void Native_setRemoverType(long nativeDirect, int type);

	@SuppressWarnings("unused")
	private static native float Native_getRemoverSize(long nativeDirect);

	@SuppressWarnings("unused")
	private static native void Native_setRemoverSize(long nativeDirect, float size);

	@SuppressWarnings("unused")
	private static native void Native_setZoom(long nativeDirect, float dx, float dy, float ratio);

	@SuppressWarnings("unused")
	private static native float Native_getZoomRatio(long nativeDirect);

	@SuppressWarnings("unused")
	private static native boolean Native_setMaxZoomRatio(long nativeDirect, float ratio);

	@SuppressWarnings("unused")
	private static native float Native_getMaxZoomRatio(long nativeDirect);

	@SuppressWarnings("unused")
	private static native boolean Native_setMinZoomRatio(long nativeDirect, float ratio);

	@SuppressWarnings("unused")
	private static native float Native_getMinZoomRatio(long nativeDirect);

	@SuppressWarnings("unused")
	private static native void Native_enableZoom(long nativeDirect, boolean isZoomable);

	@SuppressWarnings("unused")
	private static native boolean Native_isZoomable(long nativeDirect);

	/**
	 * Callers pass true for user pans and smart-scale pans, false when a transition places a new
	 * page, and a ratio-dependent value for control scroll requests.
	 */
	@SuppressWarnings("unused")
	private static native void Native_setPan(long nativeDirect, float x, float y, boolean isClamp);

	@SuppressWarnings("unused")
	private static native void Native_getPan(long nativeDirect, PointF pos);

	@SuppressWarnings("unused")
	private static native boolean Native_setPageDoc(long nativeDirect, SpenPageDoc page, boolean isUndoable);

	@SuppressWarnings("unused")
	private static native ArrayList<Object> Native_command(long nativeDirect, int cmd, ArrayList<Object> in, int type);

	@SuppressWarnings("unused")
	private static native void Native_inVisibleUpdate(long nativeDirect, int handle, boolean isVisible, boolean isImmediateUpdate);

	@SuppressWarnings("unused")
	private static native void Native_getBackgroundBitmap(long nativeDirect, Bitmap buffer);

	@SuppressWarnings("unused")
	private static native boolean Native_transmitMotionEvent(long nativeDirect, SpenPenEvent penEvent);
}
