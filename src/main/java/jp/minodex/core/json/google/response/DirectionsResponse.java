/*
 * Holds the status and routes parsed from a directions response and derives display values from
 * them. Every helper reads only the first route's first leg. Each one turns any exception, such as
 * null routes, an empty list or a missing distance, into a null result. getPolylinePoints builds
 * on getSteps and Polyline decoding, and getTerminalPoints builds on getPolylinePoints, so a
 * failure anywhere in that chain comes back as null.
 */
package jp.minodex.core.json.google.response;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.json.google.component.Leg;
import jp.minodex.core.json.google.component.Location;
import jp.minodex.core.json.google.component.Polyline;
import jp.minodex.core.json.google.component.Route;
import jp.minodex.core.json.google.component.Step;

/**
 * 経路探索APIのレスポンス
 */
public class DirectionsResponse {
    private String status;
    private List<Route> routes;

    /**
     * 処理結果
     * Enum Status
     * OK=処理全て成功
     * NOT_FOUND=結果発見できず
     * ZERO_RESULTS=結果ゼロ
     * INVALID_REQUEST=無効なリクエスト
     * @return status
     */
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public List<Route> getRoutes() {
        return routes;
    }
    public void setRoutes(List<Route> routes) {
        this.routes = routes;
    }

    /**
     * おまけ: 距離と所要時間をまとめた文字列
     * およそ40km、所要時間58分の場合
     * 「40㎞ 58分」
     * @return 「xx km yy分」がでてくるようにしたものを表す文字列
     */
    public String getSummary() {
        String summary = null;
        try {
            Route route = routes.get(0);
            Leg leg = route.getLegs().get(0);
            summary = String.format("%s %s",
                    leg.getDistance().getText(),
                    leg.getDuration().getText());
        } catch (Exception e) {}
        return summary;
    }

    /**
     * 地図上に経路をpolylineとして表示したいときに、List<LatLng>に変換するためのリストを返す
     * @return List<LatLng>
     */
    public List<LatLng> getPolylinePoints() {
        List<LatLng> allPoints = null;
        try {
            allPoints = new ArrayList<LatLng>();
            List<Step> stepList = this.getSteps();
            // When getSteps returns null, the enhanced for loop throws NullPointerException, and
            // the catch turns that into a null result rather than an empty list.
            for (Step step : stepList) {
                Polyline polyline = step.getPolyline();
                List<LatLng> pointsInPolyline = polyline.getDecodedPoints();
                for (LatLng p : pointsInPolyline) {
                    // Points are appended step by step in step order, with no merging where one
                    // step ends and the next begins.
                    allPoints.add(p);
                }
            }
        } catch (Exception e) {
            allPoints = null;
        }
        return allPoints;
    }

    /**
     * おまけ
     * 始点/終点を示す座標の組(Pair)を取得できるようにします
     * @return Pair<LatLng, LatLng> (終点, 始点)
     */
    public Pair<LatLng, LatLng> getTerminalPoints() {
        Pair<LatLng, LatLng> terminalPoints = null;
        try {
            List<LatLng> points = this.getPolylinePoints();
            // An empty point list gives last = -1, so get(-1) throws and the method returns null;
            // a single point yields a pair holding that point twice.
            int last = points.size() - 1;
            terminalPoints = new Pair<LatLng, LatLng>(points.get(last), points.get(0));
        } catch (Exception e) {}
        return terminalPoints;
    }

    /**
     * ステップ一覧を取得する
     * 経路を細かいポイントで分割したデータとみなして良い
     * @return List<Step>
     */
    public List<Step> getSteps() {
        List<Step> steps = null;
        try {
            Route route = routes.get(0);
            Leg leg = route.getLegs().get(0);
            steps = leg.getSteps();
        } catch (Exception e) {}
        return steps;
    }


    /**
     * 終点のデータを取得します
     * @return Location (lat, lng)
     */
    public Location getEndLocation() {
        Location endLocation = null;
        try {
            Route route = routes.get(0);
            Leg leg = route.getLegs().get(0);
            endLocation = leg.getEnd_location();
        } catch (Exception e) {}
        return endLocation;
    }

}
