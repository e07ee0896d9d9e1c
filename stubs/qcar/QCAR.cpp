// Stand-in for the QCAR engine library (libQCAR.so), a device SDK that no registry serves. It
// implements the members the app and com.qualcomm.qcar2 call. The camera is a fixed 640x480
// video mode; what it sees is the view file named by $QCAR_VIEW, read at every frame, one target
// name a line ("cloud:<name> <metadata>" for a target of the cloud database). Data sets are read
// from the XML of the app's assets in $QCAR_ASSETS, one trackable per <ImageTarget name="...">.
#include "QCAR.h"

#include <stdio.h>
#include <stdlib.h>
#include <time.h>

#include <fstream>
#include <functional>
#include <sstream>

namespace QCAR {

namespace {

const int VIDEO_WIDTH = 640;
const int VIDEO_HEIGHT = 480;

struct Seen {
    std::string name;
    bool cloud;
    std::string metaData;
};

bool cameraInitialized = false;
bool cameraStarted = false;
bool paused = false;
int frameIndex = 0;
int nextTrackableId = 1;
ImageTracker* imageTracker = 0;
std::vector<UpdateCallback*> callbacks;
std::vector<Seen> view;

void readView() {
    view.clear();
    const char* path = getenv("QCAR_VIEW");
    if (path == 0) {
        return;
    }
    std::ifstream in(path);
    std::string line;
    while (std::getline(in, line)) {
        std::istringstream words(line);
        Seen seen;
        if (!(words >> seen.name)) {
            continue;
        }
        seen.cloud = seen.name.compare(0, 6, "cloud:") == 0;
        if (seen.cloud) {
            seen.name = seen.name.substr(6);
            std::getline(words >> std::ws, seen.metaData);
        }
        view.push_back(seen);
    }
}

// A target held head-on 40 cm in front of the camera: x right, y up, z towards the camera.
Matrix34F poseInFront() {
    Matrix34F pose = {{1, 0, 0, 0,
                       0, -1, 0, 0,
                       0, 0, -1, 400}};
    return pose;
}

const ImageTarget* findTarget(const std::deque<ImageTarget>& targets, const std::string& name) {
    for (size_t i = 0; i < targets.size(); i++) {
        if (targets[i].mName == name) {
            return &targets[i];
        }
    }
    return 0;
}

} // namespace

// Camera

CameraDevice& CameraDevice::getInstance() {
    static CameraDevice camera;
    return camera;
}

bool CameraDevice::init(CAMERA) {
    cameraInitialized = true;
    return true;
}

bool CameraDevice::deinit() {
    bool wasInitialized = cameraInitialized;
    cameraInitialized = cameraStarted = false;
    return wasInitialized;
}

VideoMode CameraDevice::getVideoMode(int) {
    VideoMode mode = {VIDEO_WIDTH, VIDEO_HEIGHT, 30};
    return mode;
}

bool CameraDevice::selectVideoMode(int index) {
    return cameraInitialized && index >= -3 && index <= 0;
}

bool CameraDevice::start() {
    cameraStarted = cameraInitialized;
    return cameraStarted;
}

bool CameraDevice::stop() {
    bool wasStarted = cameraStarted;
    cameraStarted = false;
    return wasStarted;
}

const CameraCalibration& CameraDevice::getCameraCalibration() const {
    static const CameraCalibration calibration(Vec2F(VIDEO_WIDTH, VIDEO_HEIGHT), Vec2F(600, 600),
            Vec2F(VIDEO_WIDTH / 2, VIDEO_HEIGHT / 2));
    return calibration;
}

bool CameraDevice::setFlashTorchMode(bool) {
    return cameraStarted;
}

bool CameraDevice::setFocusMode(int focusMode) {
    return cameraInitialized && focusMode >= 0 && focusMode <= 4;
}

// Matrices

Matrix44F Tool::getProjectionGL(const CameraCalibration& calibration, float nearPlane, float farPlane) {
    Vec2F size = calibration.getSize();
    Vec2F focal = calibration.getFocalLength();
    Vec2F principal = calibration.getPrincipalPoint();
    Matrix44F m = {{0}};
    // The camera looks along +z with y pointing down the image.
    m.data[0] = 2 * focal.data[0] / size.data[0];
    m.data[5] = -2 * focal.data[1] / size.data[1];
    m.data[8] = 2 * principal.data[0] / size.data[0] - 1;
    m.data[9] = -2 * principal.data[1] / size.data[1] + 1;
    m.data[10] = (farPlane + nearPlane) / (farPlane - nearPlane);
    m.data[11] = 1;
    m.data[14] = -2 * farPlane * nearPlane / (farPlane - nearPlane);
    return m;
}

Matrix44F Tool::convertPose2GLMatrix(const Matrix34F& pose) {
    Matrix44F m = {{0}};
    for (int row = 0; row < 3; row++) {
        for (int column = 0; column < 4; column++) {
            m.data[column * 4 + row] = pose.data[row * 4 + column];
        }
    }
    m.data[15] = 1;
    return m;
}

// Trackables and results

const char* Trackable::getName() const {
    return mName.c_str();
}

const Trackable& TrackableResult::getTrackable() const {
    return *mTrackable;
}

Matrix34F& TrackableResult::getPose() {
    return mPose;
}

int State::getNumTrackableResults() const {
    return (int) mResults.size();
}

const TrackableResult* State::getTrackableResult(int idx) const {
    return idx >= 0 && idx < (int) mResults.size() ? &mResults[idx] : 0;
}

Frame State::getFrame() const {
    return mFrame;
}

double Frame::getTimeStamp() const {
    return mTimeStamp;
}

// Trackers and data sets

TrackerManager& TrackerManager::getInstance() {
    static TrackerManager manager;
    return manager;
}

Tracker* TrackerManager::initTracker(Tracker::TYPE type) {
    if (type != Tracker::IMAGE_TRACKER) {
        return 0;
    }
    if (imageTracker == 0) {
        imageTracker = new ImageTracker();
    }
    return imageTracker;
}

TrackerPointer TrackerManager::getTracker(Tracker::TYPE type) {
    return TrackerPointer(type == Tracker::IMAGE_TRACKER ? imageTracker : 0);
}

bool TrackerManager::deinitTracker(Tracker::TYPE type) {
    if (type != Tracker::IMAGE_TRACKER || imageTracker == 0) {
        return false;
    }
    for (size_t i = 0; i < imageTracker->mDataSets.size(); i++) {
        delete imageTracker->mDataSets[i];
    }
    delete imageTracker;
    imageTracker = 0;
    return true;
}

bool Tracker::start() {
    mStarted = true;
    return true;
}

void Tracker::stop() {
    mStarted = false;
}

DataSet* ImageTracker::createDataSet() {
    DataSet* dataSet = new DataSet();
    mDataSets.push_back(dataSet);
    return dataSet;
}

bool ImageTracker::destroyDataSet(DataSet* dataSet) {
    for (size_t i = 0; i < mDataSets.size(); i++) {
        if (mDataSets[i] == dataSet && dataSet != mActive) {
            mDataSets.erase(mDataSets.begin() + i);
            delete dataSet;
            return true;
        }
    }
    return false;
}

// One data set is active at a time.
bool ImageTracker::activateDataSet(DataSet* dataSet) {
    if (dataSet == 0 || (mActive != 0 && mActive != dataSet)) {
        return false;
    }
    mActive = dataSet;
    return true;
}

bool ImageTracker::deactivateDataSet(DataSet* dataSet) {
    if (dataSet == 0 || dataSet != mActive) {
        return false;
    }
    mActive = 0;
    return true;
}

DataSet* ImageTracker::getActiveDataSet() {
    return mActive;
}

TargetFinder* ImageTracker::getTargetFinder() {
    return &mFinder;
}

bool DataSet::load(const char* path, STORAGE_TYPE storageType) {
    std::string file = path == 0 ? "" : path;
    if (storageType == STORAGE_APPRESOURCE) {
        const char* assets = getenv("QCAR_ASSETS");
        file = std::string(assets == 0 ? "." : assets) + "/" + file;
    }
    std::ifstream in(file.c_str());
    if (!in) {
        return false;
    }
    std::stringstream xml;
    xml << in.rdbuf();
    std::string text = xml.str();

    mTargets.clear();
    for (size_t at = text.find("<ImageTarget"); at != std::string::npos; at = text.find("<ImageTarget", at + 1)) {
        size_t end = text.find('>', at);
        size_t name = text.find("name=\"", at);
        if (name == std::string::npos || name > end) {
            continue;
        }
        name += 6;
        mTargets.push_back(ImageTarget(text.substr(name, text.find('"', name) - name), nextTrackableId++));
    }
    return !mTargets.empty();
}

// Cloud recognition

bool TargetFinder::startInit(const char* userAuth, const char* secretAuth) {
    bool keys = userAuth != 0 && *userAuth != 0 && secretAuth != 0 && *secretAuth != 0;
    mInitState = keys ? 2 : -2;
    return keys;
}

void TargetFinder::waitUntilInitFinished() {
    // startInit finishes before it returns.
}

int TargetFinder::getInitState() {
    return mInitState;
}

void TargetFinder::deinit() {
    mRecognizing = false;
    mResults.clear();
    mTracked.clear();
    mInitState = 0;
}

bool TargetFinder::startRecognition() {
    mRecognizing = mInitState == 2;
    return mRecognizing;
}

bool TargetFinder::stop() {
    mRecognizing = false;
    return true;
}

int TargetFinder::updateSearchResults() {
    mResults.clear();
    if (!mRecognizing) {
        return 0;
    }
    for (size_t i = 0; i < view.size(); i++) {
        if (!view[i].cloud || findTarget(mTracked, view[i].name) != 0) {
            continue;
        }
        TargetSearchResult result;
        result.mName = view[i].name;
        result.mMetaData = view[i].metaData;
        char id[17];
        snprintf(id, sizeof id, "%016zx", std::hash<std::string>()(view[i].name));
        result.mUniqueTargetId = id;
        result.mTrackingRating = 3;
        mResults.push_back(result);
    }
    return mResults.empty() ? 0 : 2;
}

int TargetFinder::getResultCount() const {
    return (int) mResults.size();
}

const TargetSearchResult* TargetFinder::getResult(int idx) {
    return idx >= 0 && idx < (int) mResults.size() ? &mResults[idx] : 0;
}

ImageTarget* TargetFinder::enableTracking(const TargetSearchResult& result) {
    const ImageTarget* tracked = findTarget(mTracked, result.mName);
    if (tracked == 0) {
        mTracked.push_back(ImageTarget(result.mName, nextTrackableId++));
        tracked = &mTracked.back();
    }
    return const_cast<ImageTarget*>(tracked);
}

void TargetFinder::clearTrackables() {
    mTracked.clear();
}

const char* TargetSearchResult::getTargetName() const {
    return mName.c_str();
}

const char* TargetSearchResult::getMetaData() const {
    return mMetaData.c_str();
}

const char* TargetSearchResult::getUniqueTargetId() const {
    return mUniqueTargetId.c_str();
}

unsigned char TargetSearchResult::getTrackingRating() const {
    return mTrackingRating;
}

// Rendering

Renderer& Renderer::getInstance() {
    static Renderer renderer;
    return renderer;
}

// Every target in view that an active data set holds or the target finder tracks is tracked
// this frame; the registered callbacks see the state before it is returned.
State Renderer::begin() {
    State state;
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    state.mFrame.mIndex = frameIndex++;
    state.mFrame.mTimeStamp = now.tv_sec + now.tv_nsec / 1e9;

    readView();
    if (cameraStarted && !paused && imageTracker != 0 && imageTracker->mStarted) {
        for (size_t i = 0; i < view.size(); i++) {
            const ImageTarget* target = 0;
            if (view[i].cloud) {
                target = findTarget(imageTracker->mFinder.mTracked, view[i].name);
            } else if (imageTracker->mActive != 0) {
                target = findTarget(imageTracker->mActive->mTargets, view[i].name);
            }
            if (target != 0) {
                state.mResults.push_back(ImageTargetResult(target, poseInFront()));
            }
        }
    }

    for (size_t i = 0; i < callbacks.size(); i++) {
        callbacks[i]->QCAR_onUpdate(state);
    }
    mFrameOpen = true;
    return state;
}

void Renderer::end() {
    mFrameOpen = false;
}

bool Renderer::drawVideoBackground() {
    return mFrameOpen && cameraStarted && mConfig.mEnabled;
}

void Renderer::setVideoBackgroundConfig(const VideoBackgroundConfig& config) {
    mConfig = config;
}

// Engine

void registerCallback(UpdateCallback* callback) {
    callbacks.push_back(callback);
}

void deinit() {
    callbacks.clear();
    TrackerManager::getInstance().deinitTracker(Tracker::IMAGE_TRACKER);
    CameraDevice::getInstance().deinit();
}

void onSurfaceCreated() {
}

void onSurfaceChanged(int, int) {
}

void onPause() {
    paused = true;
}

void onResume() {
    paused = false;
}

bool requiresAlpha() {
    return false;
}

} // namespace QCAR
