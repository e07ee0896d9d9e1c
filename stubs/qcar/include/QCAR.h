// Stand-in for the QCAR engine's C++ API (a device SDK that no registry serves). Every class and
// member that com.qualcomm.qcar2.QCAR binds is declared here with the signature the binding
// spells, so the glue that JavaCPP generates compiles; the other engine headers include this one.
// libQCAR.so (QCAR.cpp) implements the members the app calls; the m-prefixed fields are the
// stand-in engine's own state.
#ifndef QCAR_STUB_QCAR_H
#define QCAR_STUB_QCAR_H

#include <deque>
#include <string>
#include <vector>

namespace QCAR {

enum PIXEL_FORMAT { UNKNOWN_FORMAT = 0, RGB565 = 1, RGB888 = 2, GRAYSCALE = 4, YUV = 8, RGBA8888 = 16 };

enum VIDEO_BACKGROUND_REFLECTION {
    VIDEO_BACKGROUND_REFLECTION_DEFAULT, VIDEO_BACKGROUND_REFLECTION_ON, VIDEO_BACKGROUND_REFLECTION_OFF
};

struct Vec2I { int data[2]; };
struct Vec3I { int data[3]; };
struct Vec4I { int data[4]; };

struct Vec2F {
    Vec2F() { data[0] = data[1] = 0; }
    Vec2F(float x, float y) { data[0] = x; data[1] = y; }
    Vec2F(const float* v) { data[0] = v[0]; data[1] = v[1]; }
    float data[2];
};

struct Vec3F {
    Vec3F() { data[0] = data[1] = data[2] = 0; }
    Vec3F(float x, float y, float z) { data[0] = x; data[1] = y; data[2] = z; }
    Vec3F(const float* v) { data[0] = v[0]; data[1] = v[1]; data[2] = v[2]; }
    float data[3];
};

struct Vec4F {
    Vec4F() { data[0] = data[1] = data[2] = data[3] = 0; }
    Vec4F(float x, float y, float z, float w) { data[0] = x; data[1] = y; data[2] = z; data[3] = w; }
    Vec4F(const float* v) { data[0] = v[0]; data[1] = v[1]; data[2] = v[2]; data[3] = v[3]; }
    float data[4];
};

// Row-major 3x4 pose and OpenGL's column-major 4x4.
struct Matrix34F { float data[12]; };
struct Matrix44F { float data[16]; };

struct VideoMode {
    int mWidth;
    int mHeight;
    float mFramerate;
};

struct VideoBackgroundConfig {
    bool mEnabled;
    bool mSynchronous;
    Vec2I mPosition;
    Vec2I mSize;
    VIDEO_BACKGROUND_REFLECTION mReflection;
};

struct VideoBackgroundTextureInfo {
    Vec2I mTextureSize;
    Vec2I mImageSize;
    PIXEL_FORMAT mPixelFormat;
};

class CameraCalibration {
public:
    CameraCalibration(const Vec2F& size, const Vec2F& focalLength, const Vec2F& principalPoint)
        : mSize(size), mFocalLength(focalLength), mPrincipalPoint(principalPoint) {}
    Vec4F getDistortionParameters() const;
    Vec2F getFocalLength() const { return mFocalLength; }
    Vec2F getPrincipalPoint() const { return mPrincipalPoint; }
    Vec2F getSize() const { return mSize; }

    Vec2F mSize, mFocalLength, mPrincipalPoint;
};

class CameraDevice {
public:
    enum CAMERA { CAMERA_DEFAULT, CAMERA_BACK, CAMERA_FRONT };
    static CameraDevice& getInstance();
    bool init(CAMERA camera = CAMERA_DEFAULT);
    bool deinit();
    int getNumVideoModes();
    VideoMode getVideoMode(int nIndex);
    bool selectVideoMode(int index);
    bool start();
    bool stop();
    const CameraCalibration& getCameraCalibration() const;
    bool setFlashTorchMode(bool on);
    bool setFocusMode(int focusMode);
};

class Area {
public:
    enum TYPE { RECTANGLE, INVALID };
    TYPE getType() const;
};

class Rectangle : public Area {
public:
    float getLeftTopX() const;
    float getLeftTopY() const;
    float getRightBottomX() const;
    float getRightBottomY() const;
    float getWidth() const;
    float getHeight() const;
    float getAreaSize() const;
};

class Image {
public:
    const void* getPixels() const;
    int getBufferWidth() const;
    int getBufferHeight() const;
    int getWidth() const;
    int getHeight() const;
    int getStride() const;
    PIXEL_FORMAT getFormat() const;
};

class Frame {
public:
    Frame() : mIndex(0), mTimeStamp(0) {}
    int getIndex() const;
    double getTimeStamp() const;
    int getNumImages() const;
    const Image* getImage(int idx) const;

    int mIndex;
    double mTimeStamp;
};

class VirtualButton {
public:
    enum SENSITIVITY { HIGH, MEDIUM, LOW };
    int getID() const;
    const char* getName() const;
    bool setEnabled(bool enabled);
    bool isEnabled() const;
    bool setSensitivity(SENSITIVITY sensitivity);
    bool setArea(const Area& area);
    const Area& getArea() const;
};

class VirtualButtonResult {
public:
    const VirtualButton& getVirtualButton() const;
    bool isPressed() const;
};

class Trackable {
public:
    enum TYPE { UNKNOWN_TYPE, IMAGE_TARGET, MULTI_TARGET, MARKER };
    TYPE getType() const;
    bool isOfType(TYPE type) const;
    int getId() const;
    const char* getName() const;

    Trackable(const std::string& name, int id) : mName(name), mId(id) {}
    std::string mName;
    int mId;
};

class ImageTarget : public Trackable {
public:
    ImageTarget(const std::string& name, int id) : Trackable(name, id) {}
    int getNumVirtualButtons() const;
    VirtualButton* getVirtualButton(int idx);
    VirtualButton* getVirtualButton(const char* name);
    Vec2F getSize() const;
    bool setSize(const Vec2F& size);
    const char* getUniqueTargetId() const;
    VirtualButton* createVirtualButton(const char* name, const Area& area);
    bool destroyVirtualButton(VirtualButton* button);
    const char* getMetaData() const;
};

class MultiTarget : public Trackable {
public:
    int getNumParts() const;
    Trackable* getPart(int idx);
    Trackable* getPart(const char* name);
    int addPart(Trackable* trackable);
    bool removePart(int idx);
    bool setPartOffset(int idx, const Matrix34F& offset);
    bool getPartOffset(int idx, Matrix34F& offset) const;
};

class Marker : public Trackable {
public:
    enum TYPE { INVALID, ID_FRAME };
    TYPE getMarkerType() const;
    int getMarkerId() const;
    Vec2F getSize() const;
    bool setSize(const Vec2F& size);
};

class TrackableSource {};

class TrackableResult {
public:
    enum TYPE { UNKNOWN_TYPE, IMAGE_TARGET_RESULT, MULTI_TARGET_RESULT, MARKER_RESULT };
    enum STATUS { UNKNOWN, UNDEFINED, DETECTED, TRACKED };
    TYPE getType() const;
    bool isOfType(TYPE type) const;
    const Trackable& getTrackable() const;
    STATUS getStatus() const;
    Matrix34F& getPose();

    TrackableResult(const Trackable* trackable, const Matrix34F& pose)
        : mTrackable(trackable), mPose(pose) {}
    const Trackable* mTrackable;
    Matrix34F mPose;
};

class ImageTargetResult : public TrackableResult {
public:
    ImageTargetResult(const ImageTarget* target, const Matrix34F& pose) : TrackableResult(target, pose) {}
    int getNumVirtualButtons() const;
    const VirtualButtonResult* getVirtualButtonResult(int idx) const;
    const VirtualButtonResult* getVirtualButtonResult(const char* name) const;
};

class MultiTargetResult : public TrackableResult {
public:
    int getNumPartResults() const;
    const TrackableResult* getPartResult(int idx) const;
    const TrackableResult* getPartResult(const char* name) const;
};

class MarkerResult : public TrackableResult {};

class State {
public:
    int getNumTrackableResults() const;
    const TrackableResult* getTrackableResult(int idx) const;
    int getNumTrackables() const;
    const Trackable* getTrackable(int idx) const;
    Frame getFrame() const;

    std::vector<ImageTargetResult> mResults;
    Frame mFrame;
};

class DataSet {
public:
    enum STORAGE_TYPE { STORAGE_APP, STORAGE_APPRESOURCE, STORAGE_ABSOLUTE };
    bool isActive() const;
    bool load(const char* path, STORAGE_TYPE storageType);
    bool hasReachedTrackableLimit();
    Trackable* createTrackable(const TrackableSource* source);
    MultiTarget* createMultiTarget(const char* name);
    bool destroy(Trackable* trackable);
    int getNumTrackables() const;
    Trackable* getTrackable(int idx);
    static bool exists(const char* path, STORAGE_TYPE storageType);

    std::deque<ImageTarget> mTargets;
};

class TargetSearchResult {
public:
    const char* getTargetName() const;
    const char* getMetaData() const;
    const char* getUniqueTargetId() const;
    unsigned char getTrackingRating() const;
    float getTargetSize() const;

    std::string mName, mMetaData, mUniqueTargetId;
    unsigned char mTrackingRating;
};

class TargetFinder {
public:
    int mInitState;
    bool mRecognizing;
    std::vector<TargetSearchResult> mResults;
    std::deque<ImageTarget> mTracked;

    TargetFinder() : mInitState(0), mRecognizing(false) {}
    bool startInit(const char* userAuth, const char* secretAuth);
    void waitUntilInitFinished();
    int getInitState();
    void deinit();
    bool startRecognition();
    bool stop();
    bool isRequesting();
    int updateSearchResults();
    const TargetSearchResult* getResult(int idx);
    int getResultCount() const;
    ImageTarget* enableTracking(const TargetSearchResult& result);
    void clearTrackables();
    ImageTarget* getImageTarget(int idx);
    void setUIScanlineColor(float r, float g, float b);
    void setUIPointColor(float r, float g, float b);
};

class ImageTargetBuilder {
public:
    enum FRAME_QUALITY { FRAME_QUALITY_NONE = -1, FRAME_QUALITY_LOW, FRAME_QUALITY_MEDIUM, FRAME_QUALITY_HIGH };
    void startScan();
    void stopScan();
    bool build(const char* name, float screenSizeWidth);
    FRAME_QUALITY getFrameQuality();
    TrackableSource* getTrackableSource();
};

class Tracker {
public:
    enum TYPE { IMAGE_TRACKER, MARKER_TRACKER };
    TYPE getType() const;
    bool start();
    void stop();

    Tracker(TYPE type) : mType(type), mStarted(false) {}
    TYPE mType;
    bool mStarted;
};

class ImageTracker : public Tracker {
public:
    DataSet* createDataSet();
    bool destroyDataSet(DataSet* dataset);
    bool activateDataSet(DataSet* dataset);
    bool deactivateDataSet(DataSet* dataset);
    DataSet* getActiveDataSet();
    TargetFinder* getTargetFinder();
    ImageTargetBuilder* getImageTargetBuilder();

    ImageTracker() : Tracker(IMAGE_TRACKER), mActive(0) {}
    std::vector<DataSet*> mDataSets;
    DataSet* mActive;
    TargetFinder mFinder;
};

class MarkerTracker : public Tracker {
public:
    int getNumMarkers() const;
    Marker* getMarker(int idx);
    Marker* createFrameMarker(int markerId, const char* name, const Vec2F& size);
    bool destroyMarker(Marker* marker);
};

// What TrackerManager::getTracker returns: the tracker, as a Tracker or, when it is of that
// kind, as the typed tracker (else a null pointer).
class TrackerPointer {
public:
    TrackerPointer(Tracker* tracker) : mTracker(tracker) {}
    operator Tracker*() const { return mTracker; }
    operator ImageTracker*() const {
        return mTracker && mTracker->mType == Tracker::IMAGE_TRACKER ? static_cast<ImageTracker*>(mTracker) : 0;
    }
    operator MarkerTracker*() const {
        return mTracker && mTracker->mType == Tracker::MARKER_TRACKER ? static_cast<MarkerTracker*>(mTracker) : 0;
    }
private:
    Tracker* mTracker;
};

class TrackerManager {
public:
    static TrackerManager& getInstance();
    Tracker* initTracker(Tracker::TYPE type);
    TrackerPointer getTracker(Tracker::TYPE type);
    bool deinitTracker(Tracker::TYPE type);
};

class Renderer {
public:
    static Renderer& getInstance();
    State begin();
    void end();
    bool bindVideoBackground(int unit);
    bool drawVideoBackground();
    bool setVideoBackgroundTextureID(int textureId);
    void setARProjection(float nearPlane, float farPlane);
    void setVideoBackgroundConfig(const VideoBackgroundConfig& config);
    const VideoBackgroundConfig& getVideoBackgroundConfig() const;
    const VideoBackgroundTextureInfo& getVideoBackgroundTextureInfo();

    VideoBackgroundConfig mConfig;
    bool mFrameOpen;
};

class Tool {
public:
    static Vec2F projectPoint(const CameraCalibration& calibration, const Matrix34F& pose, const Vec3F& point);
    static Matrix34F multiply(const Matrix34F& left, const Matrix34F& right);
    static Matrix44F multiply(const Matrix44F& left, const Matrix44F& right);
    static Matrix44F multiplyGL(const Matrix44F& left, const Matrix44F& right);
    static void setTranslation(Matrix34F& pose, const Vec3F& translation);
    static void setRotation(Matrix34F& pose, const Vec3F& axis, float angle);
    static Matrix44F getProjectionGL(const CameraCalibration& calibration, float nearPlane, float farPlane);
    static Matrix44F convertPose2GLMatrix(const Matrix34F& pose);
};

class UpdateCallback {
public:
    virtual void QCAR_onUpdate(State& state) = 0;
    virtual ~UpdateCallback() {}
};

void registerCallback(UpdateCallback* callback);
void deinit();
bool setHint(unsigned int hint, int value);
int getBitsPerPixel(PIXEL_FORMAT format);
int getBufferSize(int width, int height, PIXEL_FORMAT format);
bool setFrameFormat(PIXEL_FORMAT format, bool enabled);
void onSurfaceCreated();
void onSurfaceChanged(int width, int height);
void onPause();
void onResume();
bool requiresAlpha();

} // namespace QCAR

#endif
