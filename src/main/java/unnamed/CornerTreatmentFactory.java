/*
 * Declares a factory that builds a CornerTreatmentResult from four floats; needs API 21.
 */
package unnamed;

import androidx.annotation.RequiresApi;

@RequiresApi(21)
public interface CornerTreatmentFactory {
    CornerTreatmentResult createCornerTreatment(float f, float f2, float f3, float f4);
}
