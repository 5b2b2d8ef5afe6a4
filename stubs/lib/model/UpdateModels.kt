// Stand-in for UpdateAppUtils: the update and UI settings passed to UpdateAppUtils.
package model

class UpdateConfig {
    var force = false
    var checkWifi = false
    var needCheckMd5 = false
    var showNotification = true
    var alwaysShowDownLoadDialog = false
    var downloadBy = 0
    var notifyImgRes = 0
}

class UiConfig {
    var uiType = "SIMPLE"
}
