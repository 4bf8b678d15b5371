package com.jaltedor.ecgtab;

/**
 * A value with its unit code (age, height, weight, blood pressure). -1 means not given.
 */
class ComplexNumber {
    public int nNumber;
    public int nUnit;
}
