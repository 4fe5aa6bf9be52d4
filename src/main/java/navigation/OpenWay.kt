package navigation

typealias OpenWay = webopen.OpenWay
