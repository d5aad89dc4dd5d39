/*
 * Checks ClassUtils.findClassNames on an interface whose return type Leg and its property type
 * Stop refer to each other: the expected set holds exactly Leg and Stop, each once, and neither
 * Routes itself nor the String parameter.
 */
package com.telriren.framework.moduleproxy.util;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClassUtilsTest {

    public interface Routes {
        Leg firstLeg(String origin);
    }

    public static class Leg {
        private Stop _to;

        public Stop getTo() {
            return _to;
        }

        public void setTo(Stop to) {
            _to = to;
        }
    }

    public static class Stop {
        private Leg _next;

        public Leg getNext() {
            return _next;
        }

        public void setNext(Leg next) {
            _next = next;
        }
    }

    @Test
    public void classesThatReferToEachOtherAreFoundOnce() {
        assertEquals(new HashSet(Arrays.asList(Leg.class, Stop.class)), ClassUtils.findClassNames(Routes.class));
    }
}
