/*
 * Keeps two in-memory maps of packed location strings: favorites keyed by name, and defaults keyed
 * by fractal id, where id -1 is the global default. init fills both maps from the database. Each
 * later change updates the maps at once on the calling thread and passes the matching database
 * write to DbManager.runInBackground, so the maps are ahead of the stored rows until those tasks
 * run. Favorite thumbnails are kept in step through ImageFactory. The usage checks and bulk
 * deletes unpack each favorite into one reused Location and test its fractal id, palettes or paint
 * modes. Both maps are null until init runs; migrateFromSharedPreferences sets only the defaults
 * map.
 */
package pl.y0.mandelbrotbrowser.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.image.ImageFactory;
import pl.y0.mandelbrotbrowser.image.ImageType;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.storage.DefaultStorage;
import pl.y0.mandelbrotbrowser.storage.ImageStorage;
import pl.y0.mandelbrotbrowser.storage.LocationStorage;

public class LocationManager {
    /**
     * Packed default location per fractal id. Key -1 is the global default: readDefault(Location)
     * reads it, and every setDefault call overwrites it.
     */
    private static HashMap<Integer, String> mDefaultLocations;

    /**
     * Favorite cards keyed by location name. The same name is used as the database row name and
     * the thumbnail name, so each name is held at most once.
     */
    private static HashMap<String, LocationCard> mFavoriteLocations;

    /**
     * Puts a card straight into the favorites map without any database write. A favorite that
     * already has this name is replaced.
     */
    private static void addExample(String name, String packedLoc) {
        mFavoriteLocations.put(name, new LocationCard(name, packedLoc));
    }


    /**
     * Replaces both maps with fresh ones and fills them from the default and location tables. The
     * queries run on the calling thread, and DbManager.mbDatabase must already be set. Calling
     * init again throws away whatever in-memory state exists.
     */
    public static void init() {
        mDefaultLocations = new HashMap<>();
        mFavoriteLocations = new HashMap<>();

        for (DefaultStorage entity : DbManager.mbDatabase.defaultDao().getAll())
            mDefaultLocations.put(entity.fractalId, entity.packedLocation);

        Location tmpLoc = new Location();
        for (LocationStorage entity : DbManager.mbDatabase.locationDao().getAll()) {
            tmpLoc.unpack(entity.packedLocation);
            // Each stored row becomes a card keyed by its name. If two rows share a name, the
            // later one replaces the earlier.
            mFavoriteLocations.put(entity.name, new LocationCard(entity.name, entity.packedLocation));
        }
    }

    /**
     * Registers a fixed set of named sample locations through addExample, which writes only to the
     * in-memory map. The name prefixes tut., web. and store. group the samples.
     */
    private static void addExampleLocations() {
        // @formatter:off
        addExample("tut.advanced", "3,0,4.zFPIw2ponhz3,E.MO4WY3jfWtg1,RW6,GW,1,7,1mIc2,4,4,aCOPY");
        addExample("tut.avg1", "3,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,t4,V.p.yvqQ,4,0,H,0,0");
        addExample("tut.avg2", "3,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,t4,X.p.4TQD,4,0,H,0,0");
        addExample("tut.avg3", "3,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,t4,Z,4,0,H,0,0");
        addExample("tut.axis_orbit_trap", "4,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,t4,A,4,4OFF9,H,0,0");
        addExample("tut.circle_orbit_trap", "4,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,t4,C,4,9F591,H,0,0");
        addExample("tut.square_orbit_trap", "4,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,t4,a,4,WwPm5,H,0,0");
        addExample("tut.black_and_white", "4,0,4.CpSGd32zUGs1,Y.H0b1032dLt32,441,GW,H,5,YhD1,H,0,0");
        addExample("tut.smooth", "3,0,4.CpSGd32zUGs1,Y.H0b1032dLt32,441,c1,0,6G,ieH1,H,0,0");
        addExample("tut.collatz", "3,4,9.YtvzV3000000,9.ZPyuA3dKISG1,.Fk,f,0,E,yYG1,H,5,0");
        addExample("tut.details_high", "3,0,E.LuZ3P3O0qbM1,C.i2Yuy2qc0dn2,e89,hN,0,0,0,H,5,0");
        addExample("tut.details_low", "3,0,E.LuZ3P3O0qbM1,C.i2Yuy2qc0dn2,e89,l4,0,0,0,H,5,0");
        addExample("tut.filter1", "3,G,E.COKlJ4f421M3,A.PJFi03b0TDn0,bv7,58,0,H,GBvZO,H,0,AXq6X,EG.horizon.mt1.persp.Kn5.length.yd5.height.Cv3.bright.EK8");
        addExample("tut.filter2", "3,G,E.COKlJ4f421M3,A.PJFi03b0TDn0,bv7,58,0,H,GBvZO,H,0,AXq6X,EG.horizon.4f5.persp.ws6.length.qP.height.Cv3.bright.MW4");
        addExample("tut.hybrid", "4,7G,9.YtvzV3000000,9.q0Xbh3mwxzk1,0,58,8.p.QFL1.d.2,4,0,H,0,0");
        addExample("tut.hybrid1", "3,3.p.4,4.bGh0g30IOxw3,S.pMCzl3IIoNc3,W03,f,K,6,T5e54,H,4,0");
        addExample("tut.hybrid2", "3,3.p.4,4.570fM2D4KX30,6.xQVK63HKldO2,5O5,58,K,7,9kJAf,H,0,0," +
                "TYwf8jgIQfYh8Ywf8,J4aXyCHgx4k2.q81nIGnotE8");
        addExample("tut.hybrid3", "3,0,E.d2b1o32iyhb0,I.HrSgX2tz2bA3,CC3,58,F,J,lWelg,H,4,0");
        addExample("tut.seahorse", "3,0,8.bklMV3McUmc0,M.NWTVb31Jf3M0,Qs4,58,0,0,0,H,5,0");
        addExample("tut.julia", "3,0,9.bklMV3McUmc0,9.NWTVb31Jf3M0,1A,58,0,0,0,H,5,0," +
                "JeBOkI9BqkE8.Ewch23Xlaj2");
        addExample("tut.light_filter", "3,X.a.8.b.2,A.O5YUH37TTga1,q.mqGxS3gvgO84,wh2,GW,8,3,MLxi8," +
                "5,5,Eu91,EO.dir.KjA.angle.cC5.light.0f6.depth.EK8.ambient.852.refl.AA4.shine.CK8");
        addExample("tut.no_filter", "3,X.a.8.b.2,A.O5YUH37TTga1,q.mqGxS3gvgO84,wh2,GW,8,3,MLxi8,5,5," +
                "Eu91");
        addExample("tut.mandelbrot_bw", "4,0,8.KSgrZ24yzWk3,01.EF07q3YjMi84,2X,HW,H,5,0,H,4,0");
        addExample("tut.newton_count", "3,W.p.6,9.YtvzV3000000,9.ypA9b2c7uYd2,0,d1,0,4,0,H,0,0");
        addExample("tut.newton_roots", "3,W.p.6,9.YtvzV3000000,9.ypA9b2c7uYd2,0,d1,N,4,PvsVI,H,0,0");
        addExample("tut.nova_convergence", "3,S.p.6.r.02vWK3HTAk2,C.F2sSH30EF8w0,9.kTBQC3H3fOj2,If," +
                "58,0,4,0,H,0,0");
        addExample("tut.nova_inverted", "4,S.p.6.r.02vWK3HTAk2.x.WaAz4RVolE8.y.00000000000,K." +
                "qkzWk34yzWk3,9.MY62T3bie1p0,Vp,58,0,4,0,H,0,0");
        addExample("tut.param123", "3,h.p.rbiz8Mg2Lk2.q.02vWK3HTAk2,8.dJkOo22DkOo2,9.RXHDk2WOWi02,oJ," +
                "HW,H,5,0,H,0,0");
        addExample("tut.phoenix_stripes", "3,Y,E.eJ6263ZQOsD4,A.Cayr23DytGL3,Tr2,58,4.d.8,4,0,H,0,0," +
                "JbZggm07X1k2.2l7aIMFjfE8");
        addExample("tut.phoenix", "3,Y,E.eJ6263ZQOsD4,A.Cayr23DytGL3,Tr2,58,j,4,0,H,0,0," +
                "JbZggm07X1k2.2l7aIMFjfE8");
        addExample("tut.spiral", "3,0,8.bHb6a3RqG3y3,K.yXHbY3kTyvJ0,tc6,67,0,6G,3xjQ6,H,1,0");
        addExample("tut.spiral2", "3,0,8.bHb6a3RqG3y3,K.yXHbY3kTyvJ0,tc6,67,0,6G,KSmwI,H,1,0");
        addExample("tut.spiral3", "3,0,8.bHb6a3RqG3y3,K.yXHbY3kTyvJ0,tc6,67,0,6G,yUnr5,H,1,0");
        addExample("tut.towers", "3,3.p.4,4.joxCo3AfCRR0,O.w4wf43Qxj9p0,ek2,h,6,4,ukB1,H,0,0");
        addExample("tut.towers_stretched", "3,3.p.4,4.joxCo3AfCRR0,O.w4wf43Qxj9p0,Tn3,h,6,4,ukB1," +
                "H,0,0,TmIj8wjsPwjsPlXr8");
        addExample("tut.veins_smooth", "3,0,8.YtvzV3000000,9.yXHbY3kTyvJ0,0,58,6,4,0,H,0,0");
        addExample("tut.wings", "3,0,8.YtvzV3000000,9.yXHbY3kTyvJ0,0,58,K,4,0,H,5,0");
        addExample("tut.double_spiral", "4,0,8.kbAla3d1pon1,M.3G8ln3mVny90,YG5,58,j,0,0,H,5,0");
        addExample("web.1.1 mandelbrot b", "4,0,8.YtvzV3000000,9.3G8ln3mVny90,oJ,HW,j,B,Jkt8D,H,0,0");
        addExample("web.1.2 bs", "4,3.p.4,4.6310l3ehuuU3,S.XS5tB4rppDQ4,213,I1,j,4,0,H,0,0");
        addExample("web.1.3 phoenix b", "4,Y,9.YtvzV3000000,9.2AWfe20BUlE2,AI,24,j,Z,0,H,0,0");
        addExample("web.1.4 collatz", "4,4,4.dW7EQ4AZHPc3,9.JFLFS4uY8HL4,.5t,f,j,Y,zff31,H,0,0");
        addExample("web.1.5 newton", "4,W.p.A,9.YtvzV3000000,9.ypA9b2c7uYd2,LC,d1,N.p.QFL1,6G,5Xd1L,H,0,0");
        addExample("web.1.6 lyap", "4,N.s.yMYX1rq90k2,2.gTVrX34eztZ4,0.aY6kJ4dBsMh1,eN1,GW,H,I," +
                "oB57W,I,B,2Cfwf");
        addExample("web.2.1 stripe", "4,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,HW,4.p.QFL1.d.C,4,cRBQ8,H,0,0");
        addExample("web.2.2 circle trap", "4,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,HW,C.p.QFL1.r.QFL1," +
                "4,9F591,H,0,0");
        addExample("web.2.3 clouds", "4,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,HW,Z.p.QFL1,4,Ve6c3,H,0,0");
        addExample("web.2.4 waved stings", "4,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,HW," +
                "i.p.mew.b.6.sd.4.rd.EE4.rs.6A4,4,gjFr7,H,0,0");
        addExample("web.2.5 swinging stripes", "4,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,HW," +
                "l.p.QFL1.sd.8.sh.6.tw.6.rs.yV2.rd.8A4.ph.6.ovl.E3,4,lHJT6,H,0,0");
        addExample("web.2.6 bubbles", "4,0,4.Ue7tq2boKru0,E.ZTNF13AsEVZ2,882,HW,5.p.QFL1,4,JjVCh," +
                "H,0,0");
        addExample("web.3.1 int/ext 1", "4,0,8.YtvzV3000000,9.ZTNF13AsEVZ2,0,E8,R.p.QFL1.d.IK8,g," +
                "Mkmo6,5.p.QFL1,5,ZC4KB");
        addExample("web.3.2 int/ext 2", "4,0,8.YtvzV3000000,9.ZTNF13AsEVZ2,0,E8,V.pin.QFL1.p.yvqQ,h," +
                "hNsmb,4.p.QFL1.d.G,a,6BSRE");
        addExample("web.3.3 int/ext 3", "4,0,8.YtvzV3000000,9.ZTNF13AsEVZ2,0,E8,P.p.BFL1,J,EuS49," +
                "Y.p.QFL1,B,lcPGc");
        addExample("web.4.1f none", "4,0,6.Zgkcc2QTumO0,9.S70sV40y2JE3,c81,GW,J.p.QFL1.f.EK8.d.EK8,Y," +
                "t91lM,2.p.QFL1,h,mLN8Q,Jqe2Gkd4omE8.00000000000");
        addExample("web.4.2f light", "4,0,6.Zgkcc2QTumO0,9.S70sV40y2JE3,c81,GW,J.p.QFL1.f.EK8.d.EK8," +
                "Y,t91lM,2.p.QFL1,h,mLN8Q,Jqe2Gkd4omE8.00000000000,EO.dir.iz4.angle.yb4.light.0f6." +
                "depth.EK8.ambient.852.refl.4z7.shine.iUL");
        addExample("web.4.3f distribute", "4,0,6.Zgkcc2QTumO0,9.S70sV40y2JE3,c81,GW,J.p.QFL1.f.EK8." +
                "d.EK8,Y,t91lM,2.p.QFL1,h,mLN8Q,Jqe2Gkd4omE8.00000000000,EB.size.ep");
        addExample("web.4.4f water", "4,0,6.Zgkcc2QTumO0,9.S70sV40y2JE3,c81,GW,J.p.QFL1.f.EK8.d.EK8," +
                "Y,t91lM,2.p.QFL1,h,mLN8Q,Jqe2Gkd4omE8.00000000000,EG.horizon.YK3.persp.AA4.length." +
                "Qi8.height.YK3.bright.CF6");
        addExample("web.4.5f tiles", "4,0,6.Zgkcc2QTumO0,9.S70sV40y2JE3,c81,GW,J.p.QFL1.f.EK8.d.EK8," +
                "Y,t91lM,2.p.QFL1,h,mLN8Q,Jqe2Gkd4omE8.00000000000,ED.size.CpF.curv.wU2.flat.mz4.dist.EK8");
        addExample("web.4.6f cube", "4,0,6.Zgkcc2QTumO0,9.S70sV40y2JE3,c81,GW,J.p.QFL1.f.EK8.d.EK8,Y," +
                "t91lM,2.p.QFL1,h,mLN8Q,Jqe2Gkd4omE8.00000000000,EU.ya.Yo1.pa.Gf1.ra.2.s.Qu7.dir." +
                "eF6.angle.M66.ambient.Kf1");
        addExample("web.5.1 normal", "4,3.p.4,4.P9AG041QX263,S.T8ovF3xbZTN2,MU5,f,0,E,C0HQg,H,0,0");
        addExample("web.5.2 rotate", "4,3.p.4,4.P9AG041QX263,S.T8ovF3xbZTN2,MU5,f,0,E,C0HQg,H,0,0," +
                "TIyi8QLCQMDb8Iyi8");
        addExample("web.5.3 stretch", "4,3.p.4,4.DpHE048MAWk1,S.8dKCF33rDQ94,536,f,0,E,C0HQg,H,0,0," +
                "T9wi8veGQDTb85Zn8");
        addExample("web.6.1 mb", "4,0,9.5M9gb3ONVK70,9.t1VR94kEDhR2,6A,58,j,4,a2teE,H,6G,0," +
                "J7FjS77xHlE8.r1j9NfEkIE8");
        addExample("web.6.2 lambda4b", "4,R.p.8,Y.J9b2b4sTpba0,a.5oQ7f4yIirz3,mE,HW,j,Z,CiIg8,H,6G,0," +
                "J7aKF4aiWAk2.wHeWvRUUcj2");
        addExample("web.6.3 cuttle", "4,w.a.G.b.4,9.LMZE73ofcCD0,9.FOhZx2ybfBa3,qK,R4,j,M,1PJsE,H,4,0," +
                "JT3vIhOCe0k2.i0yBbwZMiE8,E4.contr.AA4.bright.AA4.sat.EK8.hue.2.gamma.EkD");
        addExample("web.6.4 simon", "4,G,W.VomAO4Ux6Q33,c.x3LHO3uImOb1,5V,x1,0,0,0,H,5,0,JxtogDcQi2k2." +
                "7udESk89xj2");
        addExample("web.7.1", "4,3.p.4,4.570fM2D4KX30,6.xQVK63HKldO2,5O5,58,K.p.QFL1,7,9kJAf,H,0,0," +
                "TYwf8jgIQfYh8Ywf8,J4aXyCHgx4k2.q81nIGnotE8");
        addExample("web.7.2", "4,0,4.eNOJ64w5AJ84,62.F15AA4IFHfv2,TpB,GW,d.p.QFL1,4,0,H,0,0");
        addExample("web.7.3", "4,0,E.d2b1o32iyhb0,I.HrSgX2tz2bA3,CC3,58,F.p.QFL1,J,lWelg,H,0,0");
        addExample("web.7.4", "4,0,4.tnR464D1ERN1,o.TFpZg30WL3T1,qgE,58,o.p.QFL1.r.AP4,n,jo4vP,H,0,0," +
                "T6Ij83dQ87l1Q6Ij8");
        addExample("web.7.5", "4,51.p.O,E.M9FB63SOZKB0,8.CUq093614Ud4,c94,58,1.p.QFL1,O,PNEW5,b.p.QFL1," +
                "B,v63yZ");
        addExample("web.7.6", "4,J,C.pPqfT3wcI9l3,E.5o9lk36Fobz0,YU4,58,3.p.QFL1,6,0,H,0,0");
        addExample("store.1", "4,0,8.DywEd3moZlg0,K.wn3Ic4S41jb0,977,GW,k.p.F1p.sd.C.sh.CR4.tw.6.rs.6" +
                ".rd.8A4.ph.6.ovl.k1,i,RNtFe,H,0,0,TCCDQ2yJQypi8CCDQ");
        addExample("store.2", "4,0,4.LSR8644NrfE4,s.qnjdn3axtj70,0JE,58,8.p.ycU.d.G,5G,ISU83,H,0,0");
        addExample("store.2 alt", "4,0,4.LSR8644NrfE4,s.qnjdn3axtj70,0JE,58,C.p.4AE.r.QFL1,5G,Ey4S," +
                "H,0,0");
        addExample("store.3", "4,Y,A.ymMEf3ryXJP0,E.jLE4a2rg0C42,QL2,58,g.p.IRx.sd.G.sl.AA4.tw.6.rs." +
                "6.rd.8A4.ph.6.ovl.K,4G,Sldl8,H,0,0,Jn3VTiPPn1k2.2l7aIMFjfE8");
        addExample("store.3 phone", "4,Y,A.o5ph24W82Zo1,E.WEDIm2E3w5F3,QL2,58,P.p.BJT,4G,M1OQ7,H,0,0," +
                "TqAY8kAj8oIKQqAY8,Jn3VTiPPn1k2.2l7aIMFjfE8");
        addExample("store.4", "4,x.p.wj9VCxOQHk2,6.jewq23anE224,O.ZOAze49cpSx0,ru5,58,U.p.QFL1,M," +
                "CcmCJ,H,5,0,Tj5h8KVg8OdHQj5h8,JXQC9jbAxZE8.00000000000");
        // @formatter:on
    }


    /**
     * Logs one parameter value from a paint's parameter set. When the id has no value, getValue
     * gives null and nothing is logged.
     */
    private static void dumpParam(LocationPaint lp, String methodName, String paramId) {
        TypedValue tv = lp.paramValues.getValue(paramId);
        if (tv != null) {
            BaseActivity._log(String.format("PARAM.DUMP %s (%s) %s=%s", methodName, lp.areaType, paramId, tv));
        }
    }

    /**
     * Returns the map's live values view in no set order, so later store or delete calls show
     * through it. Iterating it while another call changes the map can throw
     * ConcurrentModificationException.
     */
    public static Collection<LocationCard> getFavoriteLocations() {
        return mFavoriteLocations.values();
    }

    public static int getFavoriteLocationsCount() {
        return mFavoriteLocations.size();
    }

    /**
     * Returns the internal map itself, so a caller's edits change the in-memory defaults without
     * touching the database.
     */
    public static HashMap<Integer, String> getDefaultLocations() {
        return mDefaultLocations;
    }

    /**
     * Sorts the names ignoring case and then looks up each card. For example, "cherry", "Apple"
     * and "banana" come out as Apple, banana, cherry. The sort is stable, so names that differ
     * only in case keep the order of keySet, and that order is unspecified.
     */
    static LocationCard[] getFavoriteLocationsSortedArray() {
        ArrayList<String> nameList = new ArrayList<>(mFavoriteLocations.keySet());
        Collections.sort(nameList, String.CASE_INSENSITIVE_ORDER);

        LocationCard[] ll = new LocationCard[nameList.size()];
        for (int i = 0; i < nameList.size(); i++)
            ll[i] = mFavoriteLocations.get(nameList.get(i));
        return ll;
    }

    public static boolean containsLocation(String name) {
        return mFavoriteLocations.containsKey(name);
    }

    public static int getLocationCount() {
        return mFavoriteLocations.size();
    }

    /**
     * Gives null for a name that has no favorite.
     */
    public static LocationCard getLocation(String name) {
        return containsLocation(name) ? mFavoriteLocations.get(name) : null;
    }

    /**
     * Does nothing for an unknown name. The background delete gets a row holding the name and an
     * empty packed string. The map entry and the thumbnail are removed right away, without waiting
     * for the database.
     */
    static void deleteLocation(String name) {
        if (mFavoriteLocations.containsKey(name)) {
            final LocationStorage ls = new LocationStorage(name, "");
            DbManager.runInBackground(() -> DbManager.mbDatabase.locationDao().delete(ls));

            mFavoriteLocations.remove(name);
            ImageFactory.deleteFavoriteLocationThumbnail(name);
        }
    }

    /**
     * Saves a favorite under the given name, replacing any favorite already there. A non-null
     * thumbnail is saved to image storage. A null thumbnail deletes the earlier image only when
     * the name already existed, so no stale picture remains; for a new name it does nothing.
     */
    public static void storeLocation(String name, String packedLoc, Fractal extFractal,
                                     Bitmap thumbnail) {
        // Read before the put further down, so it reflects the state before this call. The
        // background task captures it to choose between update and insert.
        LocationCard orgLc = mFavoriteLocations.get(name);

        LocationStorage ls = new LocationStorage(name, packedLoc);

        DbManager.runInBackground(() -> {
            if (orgLc != null)
                DbManager.mbDatabase.locationDao().update(ls);
            else
                DbManager.mbDatabase.locationDao().insert(ls);
        });

        // The card is newly built and replaces the previous one in the map, so the old card object
        // is no longer referenced.
        LocationCard lc = new LocationCard(name, packedLoc);

        if (thumbnail != null)
            ImageFactory.saveFavoriteLocationThumbnail(name, thumbnail);
        else if (orgLc != null)
            ImageFactory.deleteFavoriteLocationThumbnail(name);

        lc.thumbnail = thumbnail;
        mFavoriteLocations.put(name, lc);
    }

    /**
     * Moves a favorite to a new name and keeps its card object. If newName is already a favorite,
     * the background task first deletes that row and its image, so the renamed location overwrites
     * it. An unknown orgName leaves everything unchanged.
     */
    static void renameLocation(String orgName, String newName) {
        LocationCard orgOld = mFavoriteLocations.get(orgName);
        LocationCard orgNew = mFavoriteLocations.get(newName);
        if (orgOld == null)
            return;

        DbManager.runInBackground(() -> {
            if (orgNew != null) {
                // This row is built only to name the existing entry under newName for deletion.
                // Its packed string is the renamed location's string.
                final LocationStorage lt = new LocationStorage(newName, orgOld.locStr);
                DbManager.mbDatabase.locationDao().delete(lt);

                // Removing the old image under newName first leaves that name free for the
                // thumbnail rename below.
                ImageStorage.deleteImage(ImageType.LOCATION_FAVORITE, newName);
            }

            DbManager.mbDatabase.locationDao().rename(orgName, newName);

            ImageFactory.renameFavoriteLocationThumbnail(orgName, newName);

        });

        // The map changes are made right away, while the database rename and the thumbnail rename
        // are queued. Between the two, the map already shows newName and the table may still hold
        // orgName.
        mFavoriteLocations.remove(orgName);

        orgOld.locName = newName;
        mFavoriteLocations.put(newName, orgOld);
    }

    /**
     * Returns true at the first favorite whose interior or exterior paint uses palette pi. An
     * empty favorites map gives false. One Location is reused for each unpack.
     */
    public static boolean checkCustomPaletteUsage(int pi) {
        Location l = new Location();
        for (LocationCard lc : mFavoriteLocations.values()) {
            l.unpack(lc.locStr);
            if (l.extPaint.paletteNumber == pi || l.intPaint.paletteNumber == pi) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no favorite uses fractal fid. Otherwise it returns the first matching name
     * in quotes plus a count of the rest. For example, matches A, B and C give "'A' and 2 others",
     * and one match alone gives "'A'". Which name comes first follows the HashMap's iteration
     * order.
     */
    public static String checkCustomFractalUsage(int fid) {
        Location l = new Location();
        String firstLocationName = null;
        int otherCount = 0;
        for (LocationCard lc : mFavoriteLocations.values()) {
            l.unpack(lc.locStr);
            if (l.fractal.fractalId == fid) {
                if (firstLocationName == null) {
                    firstLocationName = lc.locName;
                } else {
                    otherCount++;
                }
            }
        }

        if (firstLocationName == null)
            return null;

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("'%s'", firstLocationName));
        if (otherCount == 1)
            sb.append(" and 1 other");
        else if (otherCount > 1)
            sb.append(String.format(Locale.US, " and %d others", otherCount));

        return sb.toString();
    }

    /**
     * Works like checkCustomFractalUsage, but a location matches when either its interior or its
     * exterior paint mode has id pm_id. A location where both paints match is still counted once,
     * because of the ||.
     */
    public static String checkCustomPaintModeUsage(int pm_id) {
        Location l = new Location();
        String firstLocationName = null;
        int otherCount = 0;
        for (LocationCard lc : mFavoriteLocations.values()) {
            l.unpack(lc.locStr);
            if (l.intPaint.paintMode.id == pm_id || l.extPaint.paintMode.id == pm_id) {
                if (firstLocationName == null) {
                    firstLocationName = lc.locName;
                } else {
                    otherCount++;
                }
            }
        }

        if (firstLocationName == null)
            return null;

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("'%s'", firstLocationName));
        if (otherCount == 1)
            sb.append(" and 1 other");
        else if (otherCount > 1)
            sb.append(String.format(Locale.US, " and %d others", otherCount));

        return sb.toString();
    }


    /**
     * Collects the matches first and removes them afterwards, because removing map entries while
     * iterating values() would throw ConcurrentModificationException. Each row carries both the
     * name and the packed string.
     */
    public static void deleteCustomFractalLocations(int fractal_id) {
        final LinkedList<LocationStorage> deleteList = new LinkedList<>();

        Location l = new Location();
        for (LocationCard lc : mFavoriteLocations.values()) {
            l.unpack(lc.locStr);
            if (l.fractal.fractalId == fractal_id) {
                deleteList.add(new LocationStorage(lc.locName, lc.locStr));
            }
        }

        // With no matches it returns early, so no database task is queued.
        if (deleteList.size() <= 0) {
            return;
        }

        for (LocationStorage s : deleteList) {
            mFavoriteLocations.remove(s.name);
            ImageFactory.deleteFavoriteLocationThumbnail(s.name);
        }

        // The list is not changed after this point, so the background task can read it safely
        // while the map and thumbnails are already cleared.
        DbManager.runInBackground(() -> {
            DbManager.mbDatabase.locationDao().deleteAll(deleteList);
        });
    }

    /**
     * Same collect-then-remove pattern as deleteCustomFractalLocations. A location is deleted when
     * either its interior or its exterior paint mode has id paintModeId.
     */
    public static void deleteCustomPaintModeLocations(int paintModeId) {
        final LinkedList<LocationStorage> deleteList = new LinkedList<>();

        Location l = new Location();
        for (LocationCard lc : mFavoriteLocations.values()) {
            l.unpack(lc.locStr);
            if (l.intPaint.paintMode.id == paintModeId || l.extPaint.paintMode.id == paintModeId) {
                deleteList.add(new LocationStorage(lc.locName, lc.locStr));
            }
        }

        if (deleteList.size() <= 0) {
            return;
        }

        for (LocationStorage s : deleteList) {
            mFavoriteLocations.remove(s.name);
            ImageFactory.deleteFavoriteLocationThumbnail(s.name);
        }

        DbManager.runInBackground(() -> {
            DbManager.mbDatabase.locationDao().deleteAll(deleteList);
        });
    }


    /**
     * Loads the global default, which is stored under key -1.
     */
    public static void readDefault(Location l) {
        readDefault(-1, l);
    }

    /**
     * Uses the stored string when there is one and it unpacks with status OK. Otherwise it resets
     * l and, for a real fractal id, applies that fractal's defaults. For example, id 5 with no
     * entry gives setDefault followed by setFractalDefaults for fractal 5. Id -1 with no entry
     * gives only setDefault. A failed unpack is overwritten by the reset.
     */
    public static void readDefault(int fractalId, Location l) {
        String packedLoc = mDefaultLocations.get(fractalId);
        if (packedLoc == null || l.unpack(packedLoc) != Location.UnpackStatus.OK) {
            l.setDefault();
            if (fractalId != -1)
                l.setFractalDefaults(FractalManager.getFractalById(fractalId));
        }
    }


    /**
     * Saves locStr both as the default for fractalId and as the global default, so the most
     * recently saved default is also the global one. Whether each row needs an update or an insert
     * is decided from the map before the puts below, and the answer is captured in final booleans
     * for the background task.
     */
    public static void setDefault(int fractalId, String locStr) {
        final boolean updatePer = mDefaultLocations.containsKey(fractalId);
        final boolean updateGlo = mDefaultLocations.containsKey(-1);
        final DefaultStorage ls = new DefaultStorage(fractalId, locStr);
        DbManager.runInBackground(() -> {
            if (updatePer) {
                DbManager.mbDatabase.defaultDao().update(ls);
            } else {
                DbManager.mbDatabase.defaultDao().insert(ls);
            }

            // The same row object is reused for the global row. Its id changes only after the
            // per-fractal write, so the two writes must stay in this order.
            ls.fractalId = -1;

            if (updateGlo) {
                DbManager.mbDatabase.defaultDao().update(ls);
            } else {
                DbManager.mbDatabase.defaultDao().insert(ls);
            }
        });
        // The map is updated at once, so readDefault sees the new value before the database tasks
        // run.
        mDefaultLocations.put(fractalId, locStr);
        mDefaultLocations.put(-1, locStr);
    }

    /**
     * Does nothing when fractalId has no stored default. Afterwards readDefault for that id falls
     * back to built defaults.
     */
    public static void deleteDefault(int fractalId) {
        if (mDefaultLocations.containsKey(fractalId)) {
            final DefaultStorage ls = new DefaultStorage(fractalId, "");
            DbManager.runInBackground(() -> DbManager.mbDatabase.defaultDao().delete(ls));
            mDefaultLocations.remove(fractalId);
        }
    }

    /**
     * Clears the map at once. Until the next setDefault, readDefault falls back to built defaults
     * for every id.
     */
    public static void deleteAllDefaults() {
        mDefaultLocations.clear();
        DbManager.runInBackground(() -> DbManager.mbDatabase.defaultDao().deleteAll());
    }

    public static void dump() {
        ArrayList<String> nameList = new ArrayList<>(mFavoriteLocations.keySet());
        Collections.sort(nameList, String.CASE_INSENSITIVE_ORDER);

        Location l = new Location();
        for (String name : nameList) {
        }
    }


    // @formatter:off

    /**
     * Moves favorite and default locations stored in SharedPreferences into the database.
     *
     * @return preference keys that were found
     */
    public static LinkedList<String> migrateFromSharedPreferences(SharedPreferences sharedPref) {
        // Runs every database call directly on the calling thread instead of through
        // runInBackground. Migrated favorites go only to the table; they are not loaded into
        // mFavoriteLocations here.
        LinkedList<String> list = new LinkedList<>();

        HashMap<String, String> loadedLocations = new HashMap<>();
        mDefaultLocations = new HashMap<>();

        // Both tables are emptied first, so the migration replaces any existing database content
        // instead of merging with it.
        DbManager.mbDatabase.locationDao().deleteAll();
        DbManager.mbDatabase.defaultDao().deleteAll();


        try {
            // LOCATIONS holds Base64 text of a Java-serialized name-to-packed-string map, in the
            // form saveSharedPreferences writes. An empty string means no favorites are stored.
            String locations = sharedPref.getString("LOCATIONS", "");
            if (! locations.equals("")) {
                byte[] bytesData = locations.getBytes();
                InputStream input = new ByteArrayInputStream(bytesData);
                Base64InputStream base64In = new Base64InputStream(input, Base64.DEFAULT);
                ObjectInputStream objectMigration = new ObjectInputStream(base64In);
                //noinspection unchecked
                loadedLocations = (HashMap<String, String>) objectMigration.readObject();
                objectMigration.close();

                list.add("LOCATIONS");
            }
        } catch (Exception e) {
            // Any decoding or deserializing failure drops all legacy favorites. In that case
            // LOCATIONS is not added to the returned list, because the add comes after the read.
            loadedLocations = new HashMap<>();
        }

        for (String name : loadedLocations.keySet())
            DbManager.mbDatabase.locationDao().insert(new LocationStorage(name, loadedLocations.get(name)));


        // Each built-in fractal gets an entry: either the stored "DEFAULT.<name>" string, or a
        // Location given that fractal's defaults and then packed. Only the keys actually found are
        // reported.
        for (BuiltInFractal bif : BuiltInFractal.values()) {
            String locStr = sharedPref.getString("DEFAULT." + bif.toString(), null);
            if (locStr == null) {
                Location l = new Location();
                l.setFractalDefaults(bif.fractal);
                locStr = l.pack();
            } else {
                list.add("DEFAULT." + bif.toString());
            }
            mDefaultLocations.put(bif.fractal.fractalId, locStr);
        }
        // The global default falls back to a freshly built Location, packed without any fractal
        // defaults.
        String globalLoc = sharedPref.getString("DEFAULT", null);
        if (globalLoc == null) {
            Location l = new Location();
            globalLoc = l.pack();
        } else {
            list.add("DEFAULT");
        }
        mDefaultLocations.put(-1, globalLoc);

        // Writes every default to the table, including the global -1 entry.
        for (int fid : mDefaultLocations.keySet())
            DbManager.mbDatabase.defaultDao().insert(new DefaultStorage(fid, mDefaultLocations.get(fid)));

        return list;
    }


    /**
     * Writes the favorites and defaults back to preferences. The favorites are serialized into the
     * same Base64 object form that migrateFromSharedPreferences reads.
     */
    public static void saveSharedPreferences(Context context) {
        HashMap<String, String> allLocations = new HashMap<>();
        for (LocationCard c : mFavoriteLocations.values())
            allLocations.put(c.locName, c.locStr);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Base64OutputStream base64Out = new Base64OutputStream(out, Base64.DEFAULT);
            ObjectOutputStream objectOut = new ObjectOutputStream(base64Out);
            objectOut.writeObject(allLocations);
            objectOut.close();
            // Base64 output is ASCII, so converting the bytes with the platform charset keeps the
            // text intact. If serialization throws, LOCATIONS is left as it was and the defaults
            // below are still written.
            editor.putString("LOCATIONS", out.toString());
        } catch (Exception e) {
        }

        for (BuiltInFractal bif : BuiltInFractal.values()) {
            editor.putString("DEFAULT." + bif.fractal, mDefaultLocations.get(bif.fractal.fractalId));
        }

        // The global default is written only when one exists, so an absent -1 entry leaves any
        // earlier DEFAULT value in place.
        if (mDefaultLocations.containsKey(-1))
            editor.putString("DEFAULT", mDefaultLocations.get(-1));

        // apply updates the in-memory preferences at once and writes them to disk asynchronously,
        // without reporting errors.
        editor.apply();
    }
    // @formatter:on

}
