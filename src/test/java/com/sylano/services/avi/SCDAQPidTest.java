/*
 * Checks PID decoding on hand-built 'DA' records. record() lays out a 12-byte header followed by
 * data bytes. pid() makes a plain PID whose English limit factor and offset scale the raw value
 * read at its offset. Calculated PIDs combine the sources added with addPid, both directly and
 * after linkPids matches them in a list. Tests seed formulaState before decoding, and one test
 * sends a calculated PID and a source through a Parcel before relinking.
 */
package com.sylano.services.avi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Decoding PID values from 'DA' records, calculated PIDs, and PIDs crossing a parcel. */
@RunWith(RobolectricTestRunner.class)
public class SCDAQPidTest {

	/** A 'DA' record of the given type and timestamp carrying data. */
	static SCDAQMessage record(int type, int timestamp, int... data) {
		// Header is 12 bytes: 'D','A', the record type at byte 2, the data length at byte 6 (only
		// its low 8 bits survive the cast), and the timestamp big-endian in bytes 8-11; bytes 3-5
		// and 7 stay zero.
		byte[] r = new byte[12 + data.length];
		r[0] = 'D';
		r[1] = 'A';
		r[2] = (byte) type;
		r[6] = (byte) data.length;
		r[8] = (byte) (timestamp >> 24);
		r[9] = (byte) (timestamp >> 16);
		r[10] = (byte) (timestamp >> 8);
		r[11] = (byte) timestamp;
		for (int i = 0; i < data.length; i++) {
			// Each int is narrowed to a byte, so 128-255 become negative bytes, which the
			// assertions expect to be read back as unsigned.
			r[12 + i] = (byte) data[i];
		}
		return new SCDAQMessage(r);
	}

	static SCDAQPid pid(int id, int offset, String datatype, float factor, float offset2) {
		SCDAQPid p = new SCDAQPid(id, id, 3);
		p.setMode(1);
		p.setOffset(offset);
		p.setDatatype(datatype);
		SCDAQLimit limit = new SCDAQLimit();
		limit.setFactor(factor);
		limit.setOffset(offset2);
		p.setEnglishLimit(limit);
		return p;
	}

	@Test
	public void decodeReadsUnsignedBigEndianAtTheOffsetAndScalesByTheLimit() {
		// A WORD at offset 3 reads data bytes 0xFA,0x00 as 64000, and factor 0.25 gives 16000.
		SCDAQPid rpm = pid(12, 3, "WORD", 0.25f, 0f);
		SCDAQMessage m = record(1, 1234, 0, 0, 0, 0xFA, 0x00);

		assertEquals(16000.0, rpm.decodeValue(m, rpm.getDataOffset()), 1e-9);
		assertEquals(1234, m.getTimestamp());
		// The same data in a record of type 2 makes calculate return NaN.
		assertTrue(Double.isNaN(rpm.calculate(record(2, 0, 0, 0, 0, 0xFA, 0x00), false)));
	}

	@Test
	public void maskKeepsItsBitsShiftedDown() {
		SCDAQPid p = pid(40, 0, "BYTE", 1f, 0f);
		p.setMask(0xF0);
		// 0xAB masked with 0xF0 is 0xA0, shifted down four bits is 10.
		assertEquals(10.0, p.decodeValue(record(1, 0, 0xAB), 0), 1e-9);
	}

	@Test
	public void calculatedPidComputesFromItsSourcesInARecord() {
		SCDAQPid front = pid(14, 0, "BYTE", 0.5f, -64f);
		SCDAQPid rear = pid(20, 1, "BYTE", 0.5f, -64f);
		SCDAQCalcPid split = new SCDAQCalcPid(200, 3, (byte) 0);
		// Formula type 1 subtracts the second source from the first: 188*0.5-64 = 30 minus
		// 181*0.5-64 = 26.5 gives 3.5.
		split.setFormulaType(1);
		split.addPid(front);
		split.addPid(rear);
		// front 30 deg (188), rear 26.5 deg (181)
		SCDAQMessage m = record(1, 0, 188, 181);
		// the sources addPid gave are computed from without a linkPids
		assertEquals(3.5, split.decodeValue(m, split.getDataOffset()), 1e-9);

		List<SCDAQPid> all = new ArrayList<SCDAQPid>(Arrays.asList(front, rear, split));
		// Linking against a list with the same source objects keeps the result and leaves two
		// configured sources.
		assertTrue(split.linkPids(all));
		assertTrue(split.isType(1));
		assertEquals(3.5, split.decodeValue(m, split.getDataOffset()), 1e-9);
		assertEquals(2, split.getConfigPids().size());
	}

	@Test
	public void runningAverageFoldsEachSampleOnce() {
		SCDAQPid gate = pid(12, 0, "WORD", 1f, 0f);
		SCDAQPid reading = pid(13, 2, "BYTE", 1f, 0f);
		SCDAQCalcPid average = new SCDAQCalcPid(201, 3, (byte) 0);
		average.setFormulaType(6);
		average.addPid(gate);
		average.addPid(reading);
		// formulaState holds the average, then its sample count: 50 over one sample, so (50*1 +
		// 60) / 2 = 55.
		average.formulaState.addAll(Arrays.asList(50.0, 1.0));

		// gate 1000 rpm, sample 60 into an average of 50 over one sample
		assertEquals(55.0, average.decodeValue(record(1, 0, 0x03, 0xE8, 60), 0), 1e-9);
		// The count advances once per decode, from 1 to 2.
		assertEquals(2.0, (Double) average.formulaState.get(1), 0);
	}

	@Test
	public void fuelFlowConvertsAFahrenheitIntakeTemperatureToCelsius() {
		SCDAQCalcPid flow = new SCDAQCalcPid(202, 3, (byte) 0);
		flow.setFormulaType(8);
		// intake 77 F, load 50, pressure 30, AFR x100 1470, engine speed 3000
		for (int i = 0; i < 5; i++) {
			// Five WORD sources at offsets 0, 2, 4, 6 and 8 read the pairs below in order: 77, 50,
			// 30, 0x05BE = 1470 and 0x0BB8 = 3000.
			flow.addPid(pid(30 + i, 2 * i, "WORD", 1f, 0f));
		}
		flow.formulaState.addAll(Arrays.asList(1.0, 6.6));
		// displacementFactor is static, so this value stays set after the test.
		SCDAQCalcPid.displacementFactor = 0;
		SCDAQMessage m = record(1, 0, 0, 77, 0, 50, 0, 30, 0x05, 0xBE, 0x0B, 0xB8);

		// 25 C gives the temperature factor 1
		double density = 14.70 * (50 * 6.6 * 1.3355e-05) * (30 * 2.036f / 29.92);
		// 3000 per minute is 50 per second, divided by the density product built from load, the
		// state value 6.6, pressure and AFR 14.70.
		assertEquals(3000 / 60.0 / density, flow.calculate(m, false), 1e-3);
	}

	@Test
	public void calculatedPidCrossesAParcelAndRelinksByIds() {
		SCDAQPid front = pid(14, 0, "BYTE", 0.5f, -64f);
		SCDAQPid rear = pid(20, 1, "BYTE", 0.5f, -64f);
		SCDAQCalcPid split = new SCDAQCalcPid(200, 3, (byte) 0);
		split.setName("Spark Advance Split");
		split.setFormulaType(1);
		split.addPid(front);
		split.addPid(rear);

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(split, 0);
		parcel.writeParcelable(front, 0);
		// A Parcel is read in write order, so after rewinding split comes back first and front
		// second.
		parcel.setDataPosition(0);
		SCDAQPid back = parcel.readParcelable(SCDAQPid.class.getClassLoader());
		SCDAQPid frontBack = parcel.readParcelable(SCDAQPid.class.getClassLoader());
		parcel.recycle();

		assertTrue(back instanceof SCDAQCalcPid);
		assertEquals("Spark Advance Split", back.getName());
		assertEquals(0.5f, frontBack.getConverter().getFactor(), 0f);
		// The restored split links to the restored front and the original rear: 180 decodes to 26
		// and 182 to 27, giving 26 - 27 = -1.
		assertTrue(((SCDAQCalcPid) back).linkPids(Arrays.asList(frontBack, rear)));
		assertEquals(-1.0, back.decodeValue(record(1, 0, 180, 182), 0), 1e-9);
	}
}
