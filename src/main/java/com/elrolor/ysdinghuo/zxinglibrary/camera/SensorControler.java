package com.elrolor.ysdinghuo.zxinglibrary.camera;

/**
 * 相机的传感器控制。扫码界面只声明了它的字段，没有用到任何成员；对焦由 CameraManager.handleFocus 完成。
 */
public class SensorControler {
}
