package stubs;

import static org.junit.Assert.assertEquals;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The in-process Firestore filters and orders the shipped station data as the station lists query it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirestoreQueryTest {
    private static List<String> ids(Query query) {
        List<String> ids = new ArrayList<>();
        QuerySnapshot snapshot = query.get().getResult();
        for (QueryDocumentSnapshot doc : snapshot) ids.add(doc.getId());
        return ids;
    }

    @Test
    public void filtersOrdersAndLimits() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Query taipei = db.collection("gas_stations").whereEqualTo("city", "臺北市");
        assertEquals(List.of("tpe-3", "tpe-2", "tpe-1"),
                ids(taipei.orderBy("county", Query.Direction.DESCENDING)));
        assertEquals(List.of("tpe-1", "tpe-2"), ids(taipei.whereLessThan("type", 2)
                .orderBy("type", Query.Direction.ASCENDING).orderBy("county", Query.Direction.DESCENDING)));
        assertEquals(List.of("khh-2"), ids(db.collection("gas_stations").whereEqualTo("city", "高雄市")
                .whereEqualTo("type", 2)));
        assertEquals(List.of("khh-m1"), ids(db.collection("motor_stations").whereEqualTo("city", "高雄市")
                .whereEqualTo("epa", true)));
        assertEquals(List.of("tpe-3"), ids(taipei.orderBy("county", Query.Direction.DESCENDING).limit(1)));
    }
}
