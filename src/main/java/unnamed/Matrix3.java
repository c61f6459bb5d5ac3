/*
 * Holds a 3x3 fixed-point matrix where 65536 stands for 1.0, starting as the identity. The
 * rotation builders overwrite all nine entries of dest from MathUtil cos and sin. multiply and
 * transformVector shift each operand right by 8 before multiplying, so two 16.16 values multiply
 * back into 16.16 without overflowing an int: 65536>>8 is 256, and 256*256 is 65536 again. Each
 * shift drops the low 8 bits of precision.
 */
package unnamed;

public final class Matrix3 
{   
  public int m00, m01, m02;
  public int m10, m11, m12;
  public int m20, m21, m22;

  public Matrix3()
  {
    m20 = 0;
    m12 = 0;
    m10 = 0;
    m02 = 0;
    m01 = 0;
    m22 = 65536;
    m11 = 65536;
    m00 = 65536;
  }

  public static final void setRotationX(final Matrix3 dest, final int angle)
  {
    final int iCos = MathUtil.cos(angle);
    final int iSin = MathUtil.sin(angle);
    dest.m00 = 65536; dest.m01 = 0;    dest.m02 = 0;
    dest.m10 = 0;    dest.m11 = iCos; dest.m12 = iSin;
    dest.m20 = 0;    dest.m21 = -iSin; dest.m22 = iCos;
  }

  public static final void setRotationY(final Matrix3 dest, final int angle)
  {
    final int iCos = MathUtil.cos(angle);
    final int iSin = MathUtil.sin(angle);
    dest.m00 = iCos; dest.m01 = 0;    dest.m02 = -iSin;
    dest.m10 = 0;    dest.m11 = 65536; dest.m12 = 0;
    dest.m20 = iSin; dest.m21 = 0;    dest.m22 = iCos;
  }

  /**
   * product must be a different object from A and B, because its entries are written while A and B
   * are still being read.
   */
  public static final void multiply(final Matrix3 product, final Matrix3 A, final Matrix3 B)
  {
    product.m00 = (A.m00>>8) * (B.m00>>8) + (A.m01>>8) * (B.m10>>8) + (A.m02>>8) * (B.m20>>8);
    product.m01 = (A.m00>>8) * (B.m01>>8) + (A.m01>>8) * (B.m11>>8) + (A.m02>>8) * (B.m21>>8);
    product.m02 = (A.m00>>8) * (B.m02>>8) + (A.m01>>8) * (B.m12>>8) + (A.m02>>8) * (B.m22>>8);
    product.m10 = (A.m10>>8) * (B.m00>>8) + (A.m11>>8) * (B.m10>>8) + (A.m12>>8) * (B.m20>>8);
    product.m11 = (A.m10>>8) * (B.m01>>8) + (A.m11>>8) * (B.m11>>8) + (A.m12>>8) * (B.m21>>8);
    product.m12 = (A.m10>>8) * (B.m02>>8) + (A.m11>>8) * (B.m12>>8) + (A.m12>>8) * (B.m22>>8);
    product.m20 = (A.m20>>8) * (B.m00>>8) + (A.m21>>8) * (B.m10>>8) + (A.m22>>8) * (B.m20>>8);
    product.m21 = (A.m20>>8) * (B.m01>>8) + (A.m21>>8) * (B.m11>>8) + (A.m22>>8) * (B.m21>>8);
    product.m22 = (A.m20>>8) * (B.m02>>8) + (A.m21>>8) * (B.m12>>8) + (A.m22>>8) * (B.m22>>8);
  }

  /**
   * Treats position as a row vector times the matrix, so dst.x uses the first column. Copying the
   * inputs first lets dst be the same object as position.
   */
  public static final void transformVector(final Vector3 dst, final Matrix3 transform, final Vector3 position)
  {
    final int x, y, z;
    x = position.x;
    y = position.y;
    z = position.z;
    dst.x = (x>>8) * (transform.m00>>8) + (y>>8) * (transform.m10>>8) + (z>>8) * (transform.m20>>8);
    dst.y = (x>>8) * (transform.m01>>8) + (y>>8) * (transform.m11>>8) + (z>>8) * (transform.m21>>8);
    dst.z = (x>>8) * (transform.m02>>8) + (y>>8) * (transform.m12>>8) + (z>>8) * (transform.m22>>8);
  }
}
