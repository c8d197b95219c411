package com.ixdalio.meteocommon;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.util.UnitUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionDaoTest {

    @Test
    public void storesTheChosenSpeedUnit() {
        OptionDao dao = new OptionDao(RuntimeEnvironment.getApplication());
        dao.saveSpeedUnit(UnitUtil.BFT_UNIT);
        assertEquals(UnitUtil.BFT_UNIT, new OptionDao(RuntimeEnvironment.getApplication()).getSpeedUnit());
    }
}
