/*
 * Checks SystemUtil with plain JUnit: half-up rounding with and without grouping, division, unit
 * conversions for distance, volume, fuel economy, range and energy, quoted CSV parsing and map
 * ordering.
 */
package com.velrevio.autoexpense.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class SystemUtilTest {
    private final SystemUtil util = SystemUtil.INSTANCE;

    @Test
    public void roundsHalfUpGroupedForDisplayAndPlainForParsing() {
        // 1234567.005 rounds half up to .01 and gets comma grouping.
        assertEquals("1,234,567.01", SystemUtil.roundToScale("1234567.005", 2));
        assertEquals("1235", util.roundByScale("1234.5", 0));
        // Non-numeric text comes back as zero at the requested scale.
        assertEquals("0.00", util.roundByScale("NaN", 2));
        assertEquals("0.3333333333", util.div("1", "3"));
    }

    @Test
    public void convertsDistanceVolumeAndEconomyUnits() {
        // odometer 0 km, 1 mi; fuel 0 US gal, 1 UK gal, 2 L
        assertEquals(100.0, util.conversionUnit(1, 0, 160.9344), 1e-9);
        // Target unit first, source second: 160.9344 km is 100 mi, 4.97097 mi is 8 km.
        assertEquals(8.0, util.conversionUnit(0, 1, 4.970969537898672), 1e-9);
        assertEquals(4.54609, util.conversionVolumeUnit(2, 1, 1.0), 1e-12);
        assertEquals(1.0, util.conversionVolumeUnit(0, 2, 3.785411784), 1e-12);
        // economy units as R.array.fuelEcononmyArray: 0 mpg(US), 1 mpg(UK), 2 km/L, 3 L/100km
        // 10 US gal over 300 mi: 30 mpg(US), 36.03 mpg(UK), 12.75 km/L, 7.84 L/100km
        assertEquals(30.0, Double.parseDouble(util.getFueleconomy(0, 1, 0, "10", "300")), 1e-9);
        // Arguments: economy unit, distance unit, volume unit, volume, distance; 30 × 4.54609 /
        // 3.785411784 gives 36.03 mpg(UK).
        assertEquals(36.028, Double.parseDouble(util.getFueleconomy(1, 1, 0, "10", "300")), 1e-3);
        assertEquals(7.8405, Double.parseDouble(util.getFueleconomy(3, 1, 0, "10", "300")), 1e-4);
        assertEquals(12.754, Double.parseDouble(util.getFueleconomy(2, 0, 2, "37.85411784", "482.8032")), 1e-3);
        // 50 L at 5 L/100km lasts 1000 km, 621 mi
        assertEquals(1000, util.getDriverAfter(3, 2, "50", 0, "5"));
        // Arguments: economy unit, volume unit, volume, distance unit, economy; 1000 km is 621.37
        // mi, returned as the whole 621.
        assertEquals(621, util.getDriverAfter(3, 2, "50", 1, "5"));
        // energy units as R.array.energrArray: 0 kWh/100km, 1 km/kWh, 2 mi/kWh, 3 kWh/100mi
        // 30 kWh over 100 mi: 18.64 kWh/100km, 5.36 km/kWh, 3.33 mi/kWh, 30 kWh/100mi
        assertEquals(18.641, Double.parseDouble(util.getEnergyeconomy(0, 1, "30", "100")), 1e-3);
        assertEquals(30.0, Double.parseDouble(util.getEnergyeconomy(3, 1, "30", "100")), 1e-9);
        assertEquals(3.3333, Double.parseDouble(util.getEnergyeconomy(2, 1, "30", "100")), 1e-4);
        // 45 kWh at 15 kWh/100mi gives 45 / 15 × 100 = 300 mi.
        assertEquals(300, util.getEnergyDriverAfter(3, 1, "45", "15"));
    }

    @Test
    public void parsesQuotedCsvCells() {
        // The BOM is dropped, quoted cells keep commas and line breaks, doubled quotes become one,
        // CRLF and LF end rows, a trailing comma adds an empty cell, and the final break adds no
        // row.
        ArrayList<ArrayList<String>> rows =
                util.CSVParser("\uFEFFa,\"b,c\",\"say \"\"hi\"\"\"\r\n1,\"x\ny\",\n");
        assertEquals(Arrays.asList(Arrays.asList("a", "b,c", "say \"hi\""), Arrays.asList("1", "x\ny", "")), rows);
    }

    @Test
    public void ordersTypeGroupsByDisplayOrder() {
        HashMap<Integer, Integer> displayOrder = new HashMap<>();
        displayOrder.put(7, 2);
        displayOrder.put(3, 0);
        displayOrder.put(5, 1);
        assertEquals(Arrays.asList(3, 5, 7), new ArrayList<>(util.sortMapByKey(displayOrder, 1).keySet()));
        assertEquals(Arrays.asList(7, 5, 3), new ArrayList<>(util.sortMapByKey(displayOrder, 0).keySet()));
    }
}
