/*
 * Tests whether a longitude/latitude point lies inside boundaries loaded from two KML assets, one
 * set each for isInChina and isInRoc. The constructor reads each asset, parses it as XML and turns
 * every coordinates element into one polygon of GeoPoint2 points. A failure anywhere on that path
 * leaves that set null, and the test for it then answers false. Both tests run the same even-odd
 * crossing check on each polygon and stop at the first polygon that contains the point.
 */
package com.zallalio.servicejdc.app.widget;

import android.content.Context;

import com.zallalio.servicejdc.app.utilities.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RegionBoundary {
    /**
     * Static, so each new RegionBoundary reloads these lists and replaces them for all instances.
     * Each entry is a List of GeoPoint2 forming one ring.
     */
    private static List chinaPolygons = new ArrayList();// 多個多邊形
    private static List rocPolygons = new ArrayList();

    /**
     * Overwritten by each loadPolygons call, so after construction it reflects the roc.kml load.
     */
    public boolean loaded = false;
    private GeoPoint2 lastPoint = null;
    private Context context;

    public RegionBoundary(Context mContext) {
        context = mContext;
        try {
            // loadPolygons catches its own exceptions, so a failure in the first file does not
            // stop the second file from loading.
            chinaPolygons = loadPolygons("mapscope/china.kml");
            rocPolygons = loadPolygons("mapscope/roc.kml");
        }
        catch(Exception e) {

        }

    }

    /**
     * Each coordinates element becomes one polygon; tokens are split on runs of whitespace as
     * "lng,lat[,alt]", so "121.5,25.0,0" gives longitude 121.5, latitude 25.0.
     */
    private List parseCoordinates(Element element){
        List Geometry_Coordinates = null;
        try {
            if (element != null) {
                // Matches coordinates elements at any depth below the root, so every ring in the
                // file becomes a separate polygon.
                NodeList fechas = element.getElementsByTagName("coordinates");
                if (fechas == null)
                    return null;
                Geometry_Coordinates = new ArrayList();
                for (int i = 0; i < fechas.getLength(); i++) {
                    Node geopoc = fechas.item(i);
                    // Blank elements are skipped rather than producing an empty polygon.
                    if (!geopoc.getTextContent().trim().equalsIgnoreCase("")) {
                        List<GeoPoint2> innerGPS = new ArrayList<GeoPoint2>();
                        String[] crs = geopoc.getTextContent().trim().split("\\s+");
                        for (int j = 0; j < crs.length; j++) {

                            // A token with no comma or a non-numeric part throws, and the catch
                            // below then discards every polygon from this file.
                            String[] parts = crs[j].split(",");
                            String Lng = parts[0];
                            String Lat = parts[1];
                            double L = Double.valueOf(Lng.trim());
                            double B = Double.valueOf(Lat.trim());
                            GeoPoint2 gp = new GeoPoint2(L, B, "");
                            lastPoint  = gp;
                            innerGPS.add(gp);
                        }
                        Geometry_Coordinates.add(innerGPS);

                    }
                }
            }

        }
        catch (Exception ex) {
            Geometry_Coordinates = null;
        }
        return Geometry_Coordinates;

    }

    private List loadPolygons(String filename) {
        List pointList = null;
        try {
            String kmlStr = XmlUtility.readAsset(context, filename);
            if (kmlStr != null) {
                pointList = parseKml(XmlUtility.stripXmlDeclaration(kmlStr));
                loaded = true;
            }

        } catch (IOException e) {
            loaded = false;
        } catch (Exception e) {
            loaded = false;
        }
        return pointList;

    }

    private List parseKml(String kmlString) {
        List pointList = null;
        try {
            Document doc = XmlUtility.parseXml(kmlString);
            Element element = doc.getDocumentElement();

            pointList = parseCoordinates(element);

        } catch (Exception e) {

        }
        return pointList;
    }

    public boolean isInChina(GeoPoint2 pt) {
        boolean flag = false;
        if (chinaPolygons != null) {
            for (int i = 0; i < chinaPolygons.size(); i++) {
                List ptList = (List) chinaPolygons.get(i);
                // intersectCount counts edge crossings at or to the right of the point's
                // longitude; precinctLineCount counts those at or to the left.
                int intersectCount = 0, precinctLineCount = 0;
                double betweenX;
                GeoPoint2 pLast = ptList.isEmpty() ? null : (GeoPoint2) ptList.get(ptList.size() - 1);
                for (int j = 0; j < ptList.size(); j++) {
                    GeoPoint2 p = (GeoPoint2) ptList.get(j);
                    // Half-open latitude test: an edge counts only if the point's latitude lies in
                    // [lower, upper) of its two ends. Horizontal edges therefore never reach the
                    // division, and a shared vertex is counted once.
                    if (pLast.getLatitude() <= pt.getLatitude() && pt.getLatitude() < p.getLatitude() || p.getLatitude() <= pt.getLatitude() && pt.getLatitude() < pLast.getLatitude()) {
                        // Longitude where the edge meets the point's latitude; for example, edge
                        // (10,0)-(10,10) at latitude 5 gives 10.
                        betweenX = (pt.getLatitude() - pLast.getLatitude()) * (p.getLongitude() - pLast.getLongitude()) / (p.getLatitude() - pLast.getLatitude()) + pLast.getLongitude();
                        if (pt.getLongitude() <= betweenX) {
                            intersectCount++;
                        }
                        if (pt.getLongitude() >= betweenX) {
                            precinctLineCount++;
                        }
                    }
                    pLast = p;
                }
                // Example: square (0,0),(10,0),(10,10),(0,10) and point (5,5) give one right
                // crossing at 10 and one left crossing at 0. precinctLineCount is 1, which is odd,
                // so the point is inside. The parities differ only when the point lies exactly on
                // an edge, which then also counts as inside.
                if (precinctLineCount % 2 == 1 || (precinctLineCount % 2) != (intersectCount % 2)) {
                    flag = true;
                }
                else {
                    flag = false;
                }
                if (flag == true) {
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Same crossing test as isInChina, applied to the polygons from roc.kml.
     */
    public boolean isInRoc(GeoPoint2 pt) {
        boolean flag = false;
        if (rocPolygons != null) {
            for (int i = 0; i < rocPolygons.size(); i++) {
                List ptList = (List) rocPolygons.get(i);
                int intersectCount = 0, precinctLineCount = 0;
                double betweenX;
                GeoPoint2 pLast = ptList.isEmpty() ? null : (GeoPoint2) ptList.get(ptList.size() - 1);
                for (int j = 0; j < ptList.size(); j++) {
                    GeoPoint2 p = (GeoPoint2) ptList.get(j);
                    if (pLast.getLatitude() <= pt.getLatitude() && pt.getLatitude() < p.getLatitude() || p.getLatitude() <= pt.getLatitude() && pt.getLatitude() < pLast.getLatitude()) {
                        betweenX = (pt.getLatitude() - pLast.getLatitude()) * (p.getLongitude() - pLast.getLongitude()) / (p.getLatitude() - pLast.getLatitude()) + pLast.getLongitude();
                        if (pt.getLongitude() <= betweenX) {
                            intersectCount++;
                        }
                        if (pt.getLongitude() >= betweenX) {
                            precinctLineCount++;
                        }
                    }
                    pLast = p;
                }
                if (precinctLineCount % 2 == 1 || (precinctLineCount % 2) != (intersectCount % 2)) {
                    flag = true;
                }
                else {
                    flag = false;
                }
                if (flag == true) {
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * An inner (non-static) class, so it can only be created with an enclosing RegionBoundary;
     * label is stored but has no getter.
     */
    public class GeoPoint2 {
        private double longitude, latitude;
        private String label;

        public GeoPoint2(double longitude, double latitude, String label) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.label = label;

        }

        public double getLatitude() {
            return latitude;
        }


        public double getLongitude() {
            return longitude;
        }


    }

}
