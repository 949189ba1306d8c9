/*
 * Checks GizDataAccessSource against TestCloud. saveData must post the product key, the device
 * serial, the stored phone id and the items parsed as JSON objects. loadData must send one GET
 * whose query carries the time range and paging. A malformed item must be refused before any
 * request is sent.
 */
package com.gizwits.gizdataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GizDataAccessSourceTest {

	private TestCloud cloud;
	private GizDataAccessSource source;

	@Before
	public void setUp() throws Exception {
		cloud = new TestCloud().start();
		source = new GizDataAccessSource(cloud.source);
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	@Test
	public void saveDataPostsTheItems() throws Exception {
		cloud.answer(201, "{}");
		// Items go in as JSON strings and come out as objects, so fields such as temp read back as
		// numbers.
		source.saveData("tok", "pk", "sn1", Arrays.asList("{\"temp\":21}", "{\"temp\":22,\"ts\":5}"));
		JSONObject body = cloud.succeeded("didSaveData", "POST", "/bt/data", "tok").json();
		assertEquals("pk", body.getString("product_key"));
		assertEquals("sn1", body.getString("device_sn"));
		assertEquals(Constans.PHONE_ID, body.getString("phone_id"));
		assertEquals(21, body.getJSONArray("data").getJSONObject(0).getInt("temp"));
		assertEquals(5, body.getJSONArray("data").getJSONObject(1).getInt("ts"));
	}

	@Test
	public void loadDataAsksForOnePageAndHandsOnTheItems() throws Exception {
		cloud.answer(200, "{\"data\":[{\"temp\":21,\"ts\":100}],\"total\":1}");
		source.loadData("tok", "pk", "sn1", 100, 200, 20, 40);
		TestCloud.Request request = cloud.succeeded("didLoadData", "GET", "/bt/data", "tok");
		assertEquals(1, cloud.data.length());
		assertEquals(21, cloud.data.getJSONObject(0).getInt("temp"));
		for (String pair : new String[] { "product_key=pk", "device_sn=sn1", "start_ts=100",
				"end_ts=200", "limit=20", "skip=40" }) {
			// Each pair is checked on its own, so the order of the query's parameters doesn't
			// matter; the full query is the failure message.
			assertTrue(request.query, Arrays.asList(request.query.split("&")).contains(pair));
		}
	}

	@Test
	public void malformedDataIsRefusedBeforeSending() throws Exception {
		// One bad item refuses the whole batch with 8003, and nothing is sent.
		source.saveData("tok", "pk", "sn1", Arrays.asList("{\"temp\":21}", "not json"));
		cloud.refused("didSaveData", 8003, "Error: invalid json");
	}
}
