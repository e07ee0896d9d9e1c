/*
 * Declares JavaCPP bindings that expose the native QCAR C++ API to Java: each nested class extends
 * Pointer and wraps a native object, and JavaCPP turns each native method into a JNI call on the
 * matching C++ member in the QCAR namespace. Singletons such as CameraDevice, Renderer and
 * TrackerManager are reached through getInstance and return references into native memory, while
 * State, Frame, VideoMode and the vector and matrix types come back by value or are allocated from
 * Java. Trackers hand out DataSet, Trackable and result wrappers, and the @Name-mapped variants
 * reuse one native call to return a more specific Java type. Integer constants mirror native enums
 * and reach native code through @Cast, so their values must equal the native enumerators. Update
 * callbacks reach Java through UpdateCallbackShim, which registerCallback creates.
 */
package com.qualcomm.qcar2;

import com.googlecode.javacpp.FloatPointer;
import com.googlecode.javacpp.IntPointer;
import com.googlecode.javacpp.Loader;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByPtr;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.ByVal;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.MemberGetter;
import com.googlecode.javacpp.annotation.MemberSetter;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.googlecode.javacpp.annotation.Raw;

/**
 * The namespace prefixes every native name in the nested classes, and the listed headers are
 * included in the generated JNI source so each bound type and function is declared there.
 */
@Namespace("QCAR")
@Platform(include = { "QCAR.h", "Area.h", "Rectangle.h", "State.h", "Vectors.h",
		"Matrices.h", "CameraCalibration.h", "CameraDevice.h", "VideoMode.h", "Trackable.h",
		"TrackableResult.h", "TrackableSource.h", "Tracker.h", "TrackerManager.h",
		"VirtualButton.h", "VirtualButtonResult.h", "Image.h", "Frame.h", "ImageTarget.h",
		"ImageTargetBuilder.h", "ImageTargetResult.h", "MultiTarget.h", "MultiTargetResult.h",
		"Marker.h", "MarkerResult.h", "MarkerTracker.h", "DataSet.h", "ImageTracker.h",
		"VideoBackgroundTextureInfo.h", "VideoBackgroundConfig.h", "Renderer.h",
		"UpdateCallbackShim.h", "TargetFinder.h", "TargetSearchResult.h", "Tool.h" })
public class QCAR {

	// setHint casts its hint argument to unsigned int, so a negative Java int such as -1 would
	// arrive as 4294967295; this constant is 0 and passes through unchanged.
	public static final int HINT_MAX_SIMULTANEOUS_IMAGE_TARGETS = 0;
	public static final int UNKNOWN_FORMAT = 0;
	public static final int INIT_ERROR = -1;
	public static final int INIT_DEVICE_NOT_SUPPORTED = -2;
	public static final int GL_11 = 0x1;
	public static final int GL_20 = 0x2;
	// These three values are what VideoBackgroundConfig.mReflection casts to
	// QCAR::VIDEO_BACKGROUND_REFLECTION, so they must equal the native enumerators.
	public static final int VIDEO_BACKGROUND_REFLECTION_DEFAULT = 0;
	public static final int VIDEO_BACKGROUND_REFLECTION_ON = 1;
	public static final int VIDEO_BACKGROUND_REFLECTION_OFF = 2;

	// QCAR::PIXEL_FORMAT
	public static final int RGB565 = 1;
	// Like RGB565, each pixel format value is a distinct single bit (1, 2, 4, 8, 16), and these
	// ints are cast to QCAR::PIXEL_FORMAT by Image.getFormat, getBitsPerPixel, getBufferSize and
	// setFrameFormat.
	public static final int RGB8888 = 2;
	public static final int GRAYSCALE = 4;
	public static final int YUV = 8;
	public static final int RGBA8888 = 16;
	// Returned by value from CameraDevice.getVideoMode; each member getter reads the native struct
	// field of the same name rather than calling a function.
	public static class VideoMode extends Pointer {
		public VideoMode() {
			// Creates a fresh native VideoMode owned by this wrapper.
			allocate();
		}

		private native void allocate();

		public native @MemberGetter int mWidth();

		public native @MemberGetter int mHeight();

		public native @MemberGetter int mFramerate();
	};
	// Has no constructor, so instances come only from CameraDevice.getCameraCalibration as a
	// reference into native memory; each getter returns its vector by value.
	public static class CameraCalibration extends Pointer {
		public native @ByVal Vec4F getDistortionParameters();
		public native @ByVal Vec2F getFocalLength();
		public native @ByVal Vec2F getPrincipalPoint();
		public native @ByVal Vec2F getSize();
	}
	public static class CameraDevice extends Pointer {
		/**
		 * Convenience overload that selects CAMERA_DEFAULT, which is 0.
		 */
		public boolean init() {
			return init(CAMERA_DEFAULT);
		}

		public final static int CAMERA_DEFAULT = 0;
		public final static int CAMERA_BACK = 1;
		public final static int CAMERA_FRONT = 2;

		/**
		 * The int is cast to the native CAMERA enum, so only CAMERA_DEFAULT, CAMERA_BACK or
		 * CAMERA_FRONT map to defined cameras.
		 */
		public native @Cast("bool") boolean init(@Cast("QCAR::CameraDevice::CAMERA") int cameraIndex);
		public native @Cast("bool") boolean deinit();
		/**
		 * Returned by reference, so the wrapper addresses the native singleton and allocates
		 * nothing on the Java side.
		 */
		public static native @ByRef CameraDevice getInstance();
		public native int getNumVideoModes();
		/**
		 * Index runs from 0 to getNumVideoModes() minus 1; the mode is copied into a new
		 * VideoMode.
		 */
		public native @ByVal VideoMode getVideoMode(int nIndex);
		public native @Cast("bool") boolean selectVideoMode(int nIndex);
		public native @Cast("bool") boolean start();
		public native @Cast("bool") boolean stop();
		/**
		 * Returned as a reference to the device's own calibration, which Tool.projectPoint and
		 * Tool.getProjectionGL take as input.
		 */
		public native @ByRef @Const CameraCalibration getCameraCalibration();
		public native @Cast("bool") boolean setFlashTorchMode(boolean on);

		public final static int FOCUS_MODE_NORMAL = 0;
		public final static int FOCUS_MODE_TRIGGERAUTO = 1;
		public final static int FOCUS_MODE_CONTINUOUSAUTO = 2;
		public final static int FOCUS_MODE_INFINITY = 3;
		public final static int FOCUS_MODE_MACRO = 4;

		/**
		 * Takes one of the FOCUS_MODE_* values; the bool result reports whether the native side
		 * accepted it.
		 */
		public native @Cast("bool") boolean setFocusMode(int focusMode);

		/**
		 * The video mode is defualt with optimized in performance and quality
		 */
		public final static int MODE_DEFAULT = -1;
		/**
		 * Performance optimized videomode
		 */
		public final static int MODE_OPTIMIZE_SPEED = -2;
		/**
		 * Quality optimized videomode
		 */
		public final static int MODE_OPTIMIZE_QUALITY = -3;
	}
	// Only its type can be read; Rectangle is bound as a separate Java class, not as a subclass of
	// this one.
	public static class Area extends Pointer {
		public final static int RECTANGLE = 0;
		public final static int INVALID = 1;

		public native @Cast("QCAR::Area::TYPE") int getType();
	}
	// Allocatable rectangle whose getters compute corners, size and area on the native side.
	public static class Rectangle extends Pointer {

		static {
			// Loads the native library before the first native call through this class.
			Loader.load(); // make sure the native library is loaded
		}
		public Rectangle() {
			allocate();
		}

		private native void allocate();

		public native float getLeftTopX();

		public native float getLeftTopY();

		public native float getRightBottomX();

		public native float getRightBottomY();

		public native float getWidth();

		public native float getHeight();

		public native int getType();

		public native float getAreaSize();

	}
	// Integer vector whose native array member is exposed by data(); read element k with
	// data().get(k).
	public static class Vec2I extends Pointer {
		public Vec2I() { 
			allocate(); 
		}
		private native void allocate();
		
		public native @MemberGetter IntPointer data();
	}

	public static class Vec3I extends Pointer {
		public Vec3I() { 
			allocate(); 
		}
		private native void allocate();
		
		public native @MemberGetter IntPointer data();
	}

	public static class Vec4I extends Pointer {
		public Vec4I() { 
			allocate(); 
		}
		private native void allocate();

		public native @MemberGetter IntPointer data();
	}

	// Each Java constructor forwards its arguments to the native constructor overload with the
	// same parameters.
	public static class Vec2F extends Pointer {
		public Vec2F() { allocate();  }
		public Vec2F(float x, float y) { allocate(x, y);  }
		public Vec2F(@Const FloatPointer v) { allocate(v);  }
		private native void allocate();
		private native void allocate(float x, float y);
		private native void allocate(FloatPointer v);
		
		public native @MemberGetter FloatPointer data();
	}

	public static class Vec3F extends Pointer {
		public Vec3F() { allocate();  }
		public Vec3F(float x, float y, float z) { allocate(x, y, z);  }
		public Vec3F(@Const FloatPointer v) { allocate(v);  }
		private native void allocate();
		private native void allocate(float x, float y, float z);
		private native void allocate(FloatPointer v);

		public native @MemberGetter FloatPointer data();
	}

	public static class Vec4F extends Pointer {
		public Vec4F() { allocate();  }
		public Vec4F(float x, float y, float z, float w) { allocate(x, y, z, w);  }
		public Vec4F(@Const FloatPointer v) { allocate(v);  }
		private native void allocate();
		private native void allocate(float x, float y, float z, float w);
		private native void allocate(FloatPointer v);

		public native @MemberGetter FloatPointer data();
	}

	// Native 3x4 float matrix, used for poses; data() points at its backing array.
	public static class Matrix34F extends Pointer {
		public Matrix34F() {
			allocate();
		}

		private native void allocate();

		public native @MemberGetter FloatPointer data();
	}

	// Native 4x4 float matrix, as produced by Tool.getProjectionGL and Tool.convertPose2GLMatrix.
	public static class Matrix44F extends Pointer {
		public Matrix44F() {
			allocate();
		}

		private native void allocate();

		public native @MemberGetter FloatPointer data();
	}
	// Snapshot returned by Renderer.begin; results and trackables are read by index from 0 to the
	// matching count minus 1.
	public static class State extends Pointer {
		public State() {
			allocate();
		}

		private native void allocate();

		public native int getNumTrackableResults();

		public native @ByPtr @Const TrackableResult getTrackableResult(int i);

		/**
		 * Calls the same native getTrackableResult but wraps the pointer as ImageTargetResult;
		 * pair it with getType or isOfType on that index so the wrapper matches the native object.
		 */
		@Name("getTrackableResult")
		public native @ByPtr @Const ImageTargetResult getImageTargetTrackableResult(int i);

		@Name("getTrackableResult")
		public native @ByPtr @Const MultiTargetResult getMultiTargetTrackableResult(int i);

		@Name("getTrackableResult")
		public native @ByPtr @Const MarkerResult getMarkerTrackableResult(int i);

		public native int getNumTrackables();

		public native @ByPtr @Const Trackable getTrackable(int i);

		/**
		 * Same native getTrackable as above, viewed as ImageTarget; check Trackable.getType for
		 * the index first.
		 */
		@Name("getTrackable")
		public native @ByPtr @Const ImageTarget getImageTargetTrackable(int i);

		@Name("getTrackable")
		public native @ByPtr @Const MultiTarget getMultiTargetTrackable(int i);

		@Name("getTrackable")
		public native @ByPtr @Const Marker getMarkerTrackable(int i);

		/**
		 * Copies the camera frame out of the state, so the Frame stays valid independently of this
		 * wrapper.
		 */
		public native @ByVal Frame getFrame();

	}
	// Singleton reached only through getInstance; begin returns the State that the rest of a
	// render pass reads.
	public static class Renderer extends Pointer {
		public static native @ByRef Renderer getInstance();

		/**
		 * Returned by value, so the Java wrapper holds its own copy of the State.
		 */
		public native @ByVal State begin();

		public native void end();

		/**
		 * Takes the texture unit index on which the video background texture is bound.
		 */
		public native @Cast("bool") boolean bindVideoBackground(
				int vbVideoTextureUnit);

		public native @Cast("bool") boolean drawVideoBackground();

		public native @Cast("bool") boolean setVideoBackgroundTextureID(
				int VideoBackgroundTextureId);

		public native void setARProjection(float nearPlane, float farPlane);

		/**
		 * Passed by reference; the native renderer reads the config, and getVideoBackgroundConfig
		 * returns a reference to the one it holds.
		 */
		public native void setVideoBackgroundConfig(
				@ByRef @Const VideoBackgroundConfig config);

		public native @ByRef @Const VideoBackgroundConfig getVideoBackgroundConfig();

		public native @ByRef @Const VideoBackgroundTextureInfo getVideoBackgroundTextureInfo();

	}
	// Read-only view of the background texture; getVideoBackgroundTextureInfo returns it by
	// reference into the renderer.
	public static class VideoBackgroundTextureInfo extends Pointer {
		public VideoBackgroundTextureInfo() {
			allocate();
		}

		private native void allocate();

		public native @MemberGetter @ByRef Vec2I mTextureSize();

		public native @MemberGetter @ByRef Vec2I mImageSize();

		public native @MemberGetter @Cast("QCAR::PIXEL_FORMAT") int mPixelFormat();
	}
	// Allocatable config that is filled in through its member accessors and then handed to
	// Renderer.setVideoBackgroundConfig.
	public static class VideoBackgroundConfig extends Pointer {
		public VideoBackgroundConfig() {
			allocate();
		}

		private native void allocate();

		/**
		 * Getter and setter share the field name and differ only by parameters, as JavaCPP member
		 * accessors do.
		 */
		public native @MemberGetter @Cast("bool") boolean mEnabled();

		public native @MemberSetter void mEnabled(@Cast("bool") boolean enabled);

		/**
		 * mPosition and mSize have no setters, but they return references to the embedded vectors,
		 * so writing through data() changes the config in place.
		 */
		public native @MemberGetter @ByRef Vec2I mPosition();

		public native @MemberGetter @ByRef Vec2I mSize();

		public native @MemberSetter void mReflection(
				@Cast("QCAR::VIDEO_BACKGROUND_REFLECTION") int reflection);

		public native @MemberGetter @Cast("QCAR::VIDEO_BACKGROUND_REFLECTION") int mReflection();

		public native @MemberGetter @Cast("bool") boolean mSynchronous();

		public native @MemberSetter void mSynchronous(@Cast("bool") boolean synchronous);
	}
	// Singleton that creates, returns and destroys trackers by type, using Tracker.IMAGE_TRACKER
	// (0) or Tracker.MARKER_TRACKER (1).
	public static class TrackerManager extends Pointer {
		public static native @ByRef TrackerManager getInstance();

		/**
		 * The int is cast to QCAR::Tracker::TYPE; the result is the generic Tracker wrapper.
		 */
		public native @ByPtr Tracker initTracker(
				@Cast("QCAR::Tracker::TYPE") int trackerType);

		public native @ByPtr Tracker getTracker(
				@Cast("QCAR::Tracker::TYPE") int type);

		/**
		 * Same native getTracker, wrapped as ImageTracker so its data set methods are reachable;
		 * pass Tracker.IMAGE_TRACKER.
		 */
		@Name("getTracker")
		public native @ByPtr ImageTracker getImageTracker(
				@Cast("QCAR::Tracker::TYPE") int type);

		/**
		 * Same native getTracker, wrapped as MarkerTracker; pass Tracker.MARKER_TRACKER.
		 */
		@Name("getTracker")
		public native @ByPtr MarkerTracker getMarkerTracker(
				@Cast("QCAR::Tracker::TYPE") int type);

		public native @Cast("bool") boolean deinitTracker(
				@Cast("QCAR::Tracker::TYPE") int type);

	}
	// Inherits start, stop and getType from Tracker and manages frame markers by index from 0 to
	// getNumMarkers() minus 1.
	public static class MarkerTracker extends Tracker {
		public native int getNumMarkers();

		public native @ByPtr Marker getMarker(int i);

		/**
		 * JavaCPP converts the Java String to a native char string for the call; size is passed by
		 * reference.
		 */
		public native @ByPtr Marker createFrameMarker(int markerId,
				String trackableName, @Const @ByRef Vec2F size);

		public native @Cast("bool") boolean destroyMarker(@ByPtr Marker marker);

	}
	// Inherits start and stop; data sets created here are loaded, then activated, and later
	// deactivated and destroyed through the same tracker.
	public static class ImageTracker extends Tracker {

		public native @ByPtr DataSet createDataSet();

		public native @Cast("bool") boolean destroyDataSet(@ByPtr DataSet dataSet);

		public native @Cast("bool") boolean activateDataSet(@ByPtr DataSet dataSet);

		public native @Cast("bool") boolean deactivateDataSet(@ByPtr DataSet dataSet);

		public native @ByPtr DataSet getActiveDataSet();

		public native @ByPtr TargetFinder getTargetFinder();

		public native @ByPtr ImageTargetBuilder getImageTargetBuilder();

	}
	// Base wrapper for both tracker kinds; the two constants are the type values used by
	// TrackerManager.
	public static class Tracker extends Pointer {
		public static final int IMAGE_TRACKER = 0;
		public static final int MARKER_TRACKER = 1;

		public native @Cast("QCAR::Tracker::TYPE") int getType();

		public native @Cast("bool") boolean start();

		public native void stop();

	}
	// Allocatable camera frame holding one or more images read by index from 0 to getNumImages()
	// minus 1.
	public static class Frame extends Pointer {
		public Frame() {
			allocate();
		}

		private native void allocate();

		/**
		 * Maps to the native assignment operator, copying the argument frame into this native
		 * object and returning a copy of the result.
		 */
		@Name("operator=")
		public native @ByVal Frame put(@ByRef Frame frame);

		public native int getIndex();

		public native double getTimeStamp();

		public native int getNumImages();

		public native @ByPtr @Const Image getImage(int i);

	}
	// The four constants give the type values that getType returns and isOfType accepts.
	public static class Trackable extends Pointer {
		public static final int UNKNOWN_TYPE = 0;
		public static final int IMAGE_TARGET = 1;
		public static final int MULTI_TARGET = 2;
		public static final int MARKER = 3;

		public native @Cast("QCAR::Trackable::TYPE") int getType();

		public native int getId();

		public native @Const String getName();

		/**
		 * The int is cast to QCAR::Trackable::TYPE before the native type test runs.
		 */
		public native @Cast("bool") boolean isOfType(
				@Cast("QCAR::Trackable::TYPE") int type);

	}
	// Virtual buttons are reachable by index from 0 to getNumVirtualButtons() minus 1, or by name
	// through the String overload.
	public static class ImageTarget extends Trackable {
		public native int getNumVirtualButtons();

		public native @ByPtr VirtualButton getVirtualButton(int i);

		public native @ByPtr VirtualButton getVirtualButton(String name);

		public native @ByVal Vec2F getSize();

		public native @Cast("bool") boolean setSize(@ByRef @Const Vec2F size);

		public native @Const String getUniqueTargetId();

		/**
		 * Creates a button covering the given area; destroyVirtualButton takes the returned
		 * pointer back.
		 */
		public native @ByPtr VirtualButton createVirtualButton(String name,
				@ByRef @Const Area area);

		public native @Cast("bool") boolean destroyVirtualButton(
				@ByPtr VirtualButton vb);

		public native @Const String getMetaData();

	}
	// Parts are reached by index or name; addPart returns an int, and removePart, setPartOffset
	// and getPartOffset take a part index.
	public static class MultiTarget extends Trackable {
		public native int getNumParts();

		public native @ByPtr Trackable getPart(int i);

		public native @ByPtr Trackable getPart(String partName);

		public native int addPart(@ByPtr Trackable part);

		public native @Cast("bool") boolean removePart(int i);

		public native @Cast("bool") boolean setPartOffset(int i,
				@ByRef @Const Matrix34F offset);

		/**
		 * Writes the part's offset into the caller's Matrix34F through the reference; the bool
		 * reports whether the read succeeded.
		 */
		public native @Cast("bool") boolean getPartOffset(int i,
				@ByRef Matrix34F offset);

	}
	// INVALID (0) and ID_FRAME (1) are the values getMarkerType returns after its cast from
	// QCAR::Marker::TYPE.
	public static class Marker extends Trackable {
		public final static int INVALID = 0;
		public final static int ID_FRAME = 1;

		public native @Cast("QCAR::Marker::TYPE") int getMarkerType();

		public native int getMarkerId();

		public native @ByVal Vec2F getSize();

		public native @Cast("bool") boolean setSize(@ByRef @Const Vec2F size);

	}

	// Result for an image target; virtual button results are read by index or by button name.
	public static class ImageTargetResult extends TrackableResult {
		public native int getNumVirtualButtons();

		public native @ByPtr @Const VirtualButtonResult getVirtualButtonResult(
				int i);

		public native @ByPtr @Const VirtualButtonResult getVirtualButtonResult(
				String vbName);

		/**
		 * Overrides getTrackable with a narrower Java return type while calling the same native
		 * method.
		 */
		@Override
		public native @ByRef @Const ImageTarget getTrackable();

	}
	// Base result type; getType values follow the four constants here, and isOfType casts its
	// argument the same way.
	public static class TrackableResult extends Pointer {
		public final static int UNKNOWN_TYPE = 0;
		public final static int IMAGE_TARGET_RESULT = 1;
		public final static int MULTI_TARGET_RESULT = 2;
		public final static int MARKER_RESULT = 3;

		public native @Cast("QCAR::TrackableResult::TYPE") int getType();

		public native @Cast("bool") boolean isOfType(
				@Cast("QCAR::TrackableResult::TYPE") int type);

		public native @ByRef @Const Trackable getTrackable();

		/**
		 * Same native getTrackable, wrapped as ImageTarget; use when getType returns
		 * IMAGE_TARGET_RESULT.
		 */
		@Name("getTrackable")
		public native @ByRef @Const ImageTarget getImageTargetTrackable();

		@Name("getTrackable")
		public native @ByRef @Const Marker getMarkerTrackable();

		@Name("getTrackable")
		public native @ByRef @Const MultiTarget getMultiTargetTrackable();

		// QCAR::TrackableResult::STATUS
		public final static int UNKNOWN = 0;
		/**
		 * Status values that getStatus returns after casting from QCAR::TrackableResult::STATUS.
		 */
		public final static int UNDEFINED = 1;
		public final static int DETECTED = 2;
		public final static int TRACKED = 3;

		public native @Cast("QCAR::TrackableResult::STATUS") int getStatus();

		/**
		 * Returned by reference, so the wrapper points at the pose stored in the native result.
		 */
		public native @ByRef Matrix34F getPose();

	}
	// HIGH, MEDIUM and LOW (0, 1, 2) are the values setSensitivity casts to
	// QCAR::VirtualButton::SENSITIVITY.
	public static class VirtualButton extends Pointer {
		public final static int HIGH = 0;
		public final static int MEDIUM = 1;
		public final static int LOW = 2;

		public native int getID();

		public native @Const String getName();

		public native @Cast("bool") boolean setEnabled(@Cast("bool") boolean enabled);

		public native @Cast("bool") boolean isEnabled();

		public native @Cast("bool") boolean setSensitivity(
				@Cast("QCAR::VirtualButton::SENSITIVITY") int sensitivity);

		public native @Cast("bool") boolean setArea(@ByRef @Const Area area);

		public native @ByRef @Const Area getArea();

	}
	// Pairs a button, returned by reference, with its pressed state for one State.
	public static class VirtualButtonResult extends Pointer {
		public native @ByRef @Const VirtualButton getVirtualButton();

		public native @Cast("bool") boolean isPressed();

	}
	// Pixel buffer of a Frame; buffer width and height are reported separately from width and
	// height.
	public static class Image extends Pointer {
		/**
		 * The returned Pointer carries no length; byte counts come from the dimensions, stride and
		 * format reported by this object.
		 */
		public native @Const Pointer getPixels();

		public native int getBufferWidth();

		public native int getBufferHeight();

		public native int getWidth();

		public native int getHeight();

		public native int getStride();

		public native @Cast("QCAR::PIXEL_FORMAT") int getFormat();

	}
	// FRAME_QUALITY_NONE is -1 and the other qualities count up from 0, matching what
	// getFrameQuality returns.
	public static class ImageTargetBuilder extends Pointer {
		public final static int FRAME_QUALITY_NONE = -1;
		public final static int FRAME_QUALITY_LOW = 0;
		public final static int FRAME_QUALITY_MEDIUM = 1;
		public final static int FRAME_QUALITY_HIGH = 2;

		public native void startScan();

		public native void stopScan();

		/**
		 * Builds from the current scan; screenSizeWidth is passed through unchanged as a float.
		 */
		public native @Cast("bool") boolean build(String targetName,
				float screenSizeWidth);

		public native @Cast("QCAR::ImageTargetBuilder::FRAME_QUALITY") int getFrameQuality();

		public native @ByPtr TrackableSource getTrackableSource();

	}
	// Opaque handle with no Java methods, passed from ImageTargetBuilder.getTrackableSource to
	// DataSet.createTrackable.
	public static class TrackableSource extends Pointer {
	}
	// Narrows getTrackable to Marker while calling the same native method.
	public static class MarkerResult extends TrackableResult {
		@Override
		public native @ByRef @Const Marker getTrackable();
	}
	// Part results are read by index from 0 to getNumPartResults() minus 1, or by part name.
	public static class MultiTargetResult extends TrackableResult {
		public native int getNumPartResults();

		public native @ByPtr @Const TrackableResult getPartResult(int i);

		public native @ByPtr @Const TrackableResult getPartResult(
				String partName);

		@Override
		public native @ByRef @Const MultiTarget getTrackable();

	}
	// The three STORAGE_* values are cast to QCAR::DataSet::STORAGE_TYPE by load and exists.
	public static class DataSet extends Pointer {
		public final static int STORAGE_APP = 0;
		public final static int STORAGE_APPRESOURCE = 1;
		public final static int STORAGE_ABSOLUTE = 2;

		public native @Cast("bool") boolean isActive();

		public native @Cast("bool") boolean load(String fileName,
				@Cast("QCAR::DataSet::STORAGE_TYPE") int storageType);

		public native @Cast("bool") boolean hasReachedTrackableLimit();

		/**
		 * The source is passed as a const pointer; the new Trackable is returned as a pointer into
		 * the data set.
		 */
		public native @ByPtr Trackable createTrackable(
				@ByPtr @Const TrackableSource trackableSource);

		public native @ByPtr MultiTarget createMultiTarget(String name);

		public native @Cast("bool") boolean destroy(@ByPtr Trackable trackable);

		public native int getNumTrackables();

		public native @ByPtr Trackable getTrackable(int i);

		/**
		 * Static, so it can check a file before any data set exists.
		 */
		public static native @Cast("bool") boolean exists(String fileName,
				@Cast("QCAR::DataSet::STORAGE_TYPE") int storageType);

	}
	// One entry returned by TargetFinder.getResult; its strings are converted from native char
	// strings.
	public static class TargetSearchResult extends Pointer {
		public native @Const String getTargetName();

		public native @Const String getMetaData();

		public native @Const String getUniqueTargetId();

		/**
		 * The native unsigned char is widened to int, so values stay within 0 to 255 and never
		 * read as negative.
		 */
		public native @Cast("unsigned char") int getTrackingRating();

		public native @Const float getTargetSize();

	}
	// INIT_* values split into negative errors and nonnegative progress states; UPDATE_* values
	// split the same way.
	public static class TargetFinder extends Pointer {
		public final static int INIT_DEFAULT = 0;
		public final static int INIT_RUNNING = 1;
		public final static int INIT_SUCCESS = 2;
		public final static int INIT_ERROR_NO_NETWORK_CONNECTION = -1;
		public final static int INIT_ERROR_SERVICE_NOT_AVAILABLE = -2;

		/**
		 * Both paths are converted from Java Strings; the bool reports whether initialization
		 * started.
		 */
		public native @Cast("bool") boolean startInit(String licensePath,
				String clientPath);

		public native void waitUntilInitFinished();

		public native int getInitState();

		public native void deinit();

		public native @Cast("bool") boolean startRecognition();

		public native @Cast("bool") boolean stop();

		public native @Cast("bool") boolean isRequesting();

		public native int updateSearchResults();

		/**
		 * Index runs from 0 to getResultCount() minus 1.
		 */
		public native @ByPtr @Const TargetSearchResult getResult(int i);

		public native int getResultCount();

		/**
		 * The result is passed by reference; the ImageTarget comes back as a pointer and can be
		 * read again with getImageTarget.
		 */
		public native @ByPtr ImageTarget enableTracking(
				@Const @ByRef TargetSearchResult result);

		public native void clearTrackables();

		public native @ByPtr ImageTarget getImageTarget(int i);

		public native void setUIScanlineColor(float r, float g, float b);

		public native void setUIPointColor(float r, float g, float b);

		/**
		 * Negative update codes; the nonnegative UPDATE_* values below are the non-error outcomes.
		 */
		public final static int UPDATE_ERROR_AUTHORIZATION_FAILED = -1;
		public final static int UPDATE_ERROR_PROJECT_SUSPENDED = -2;
		public final static int UPDATE_ERROR_NO_NETWORK_CONNECTION = -3;
		public final static int UPDATE_ERROR_SERVICE_NOT_AVAILABLE = -4;
		public final static int UPDATE_ERROR_BAD_FRAME_QUALITY = -5;
		public final static int UPDATE_ERROR_UPDATE_SDK = -6;
		public final static int UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE = -7;
		public final static int UPDATE_ERROR_REQUEST_TIMEOUT = -8;

		public final static int UPDATE_NO_MATCH = 0;
		public final static int UPDATE_NO_REQUEST = 1;
		public final static int UPDATE_RESULTS_AVAILABLE = 2;

	}
	// Plain Java class, not a Pointer; subclasses override QCAR_onUpdate to receive each State.
	public static class UpdateCallback {
		/**
		 * The default body does nothing, so an unoverridden callback ignores updates.
		 */
		public void QCAR_onUpdate(State state) {
		}
	}
	public static class UpdateCallbackShim extends Pointer {
		/**
		 * Holds the Java callback on the shim so native code can reach it from the shim object.
		 */
		public UpdateCallback callback;

		/**
		 * The callback is stored before doRegisterCallback runs, so it is already set when the
		 * native side receives this object.
		 */
		public UpdateCallbackShim(UpdateCallback callback) {
			allocate();
			this.callback = callback;
			doRegisterCallback();
		}

		private native void allocate();

		@Raw(withEnv = true)
		public native void doRegisterCallback();

	}

	// Static helpers with no instance state, all taking their inputs by const reference.
	public static class Tool extends Pointer {
		/**
		 * Projects a 3D point through the pose and calibration and returns the 2D point by value.
		 */
		public static native @ByVal Vec2F projectPoint(
				@Const @ByRef CameraCalibration cameraCalibration, @Const @ByRef Matrix34F pose,
				@Const @ByRef Vec3F point);

		/**
		 * Overloads of multiply differ by matrix size, 3x4 or 4x4; each returns a new matrix by
		 * value.
		 */
		public static native @ByVal Matrix34F multiply(@Const @ByRef Matrix34F leftPose,
				@Const @ByRef Matrix34F rightPose);

		public static native @ByVal Matrix44F multiply(@Const @ByRef Matrix44F leftPose, @Const @ByRef Matrix44F rightPose);

		/**
		 * Separate from the 4x4 multiply; both operands are passed unchanged to the native
		 * multiplyGL.
		 */
		public static native @ByVal Matrix44F multiplyGL(@Const @ByRef Matrix44F leftPose,
				@Const @ByRef Matrix44F rightPose);

		/**
		 * The pose is passed by non-const reference, so the native call updates the caller's
		 * matrix in place.
		 */
		public static native void setTranslation(@ByRef Matrix34F pose, @Const @ByRef Vec3F rotateAxis);

		public static native void setRotation(@ByRef Matrix34F pose, @Const @ByRef Vec3F rotateAxis,
				float rotationAngle);

		/**
		 * Builds a 4x4 projection from the calibration and the near and far planes.
		 */
		public static native @ByVal Matrix44F getProjectionGL(
				@Const @ByRef CameraCalibration calibration, float nearPlane, float farPlane);

		/**
		 * Converts a 3x4 pose into a new 4x4 matrix returned by value.
		 */
		public static native @ByVal Matrix44F convertPose2GLMatrix(@Const @ByRef Matrix34F
				poseMatrix);
	}

	/**
	 * Reset/Free all resources allocated by the SDK
	 */
	public native static void deinit();

	/** Sets a library hint */
	public native static @Cast("bool") boolean setHint(
			@Cast("unsigned int") int hint, int value);

	/** Returns the number of bits per pixel for the given pixel format */
	public native static int getBitsPerPixel(
			@Cast("QCAR::PIXEL_FORMAT") int format);

	// Takes dimensions in pixels and the format cast to QCAR::PIXEL_FORMAT, such as RGB565 or
	// RGBA8888.
	public native static int getBufferSize(int width, int height,
			@Cast("QCAR::PIXEL_FORMAT") int format);

	// Turns delivery of one pixel format on or off; the bool reports whether the native side
	// accepted the change.
	public native static @Cast("bool") boolean setFrameFormat(
			@Cast("QCAR::PIXEL_FORMAT") int format, @Cast("bool") boolean enabled);

	/**
	 * Renderer depending commands.
	 */
	public native static void onSurfaceCreated();
	// Forwarded to the native library's matching lifecycle handler with no arguments.
	public native static void onPause();
	public native static void onResume();
	// Passes the new surface size in pixels.
	public native static void onSurfaceChanged(int width, int height);

	/**
	 * Registers a callback that receives QCAR updates
	 */
	public static void registerCallback(UpdateCallback callback) {
		// The shim registers itself in its constructor, so no reference to it is kept here.
		new UpdateCallbackShim(callback);
	}
	
	// Native query; the bool result comes from a native bool cast.
	public native static @Cast("bool") boolean requiresAlpha();
}
