package com.dalvevan.vfd.polygon;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 *	Multi-dimensional minimization using simplex method 
 */

@Stateless
public class Amoeba implements AmoebaLocal {

	private static final Logger log = Logger.getLogger(Amoeba.class);

	/**
	 *	Amoeba optimization from a starting point in a multi-dimensional space.
	 *	The starting simplex is built by perturbing each parameter in turn.
	 * 
	 * 	@param t is the target functional/functor
	 * 	@param fractionalTol is the fraction of size off the best point to terminate the optimization
	 * 	@param paramTol is a list for matching the parameter used to terminate (i.e. inches or mm)
	 * 	@param params are the starting parameter
	 * 	@param deltas are the perturbation for values used to compute a simplex starting point
	 * 	@param dims is the number of dimensions for the perturbation
	 */
	@Override
	public void optimize(
			double[] params, 
			double[] deltas,
			int dims,
			double fractionalTol, 
			double[] paramTol, 
			MinimizationTarget t) throws Exception {

		// Compute simplex points based on dims, params and deltas
		int points = dims + 1;

		// p holds dims + 1 vertices and y holds their function values, with matching indices.
		double[][] p = new double[points][];
		double[] y = new double[points];

		// Compute each simplex point for each dimension
		for(int i = 0; i < points; i++) {

			p[i] = new double[dims];
			for(int j = 0; j < dims; j++) {
				// Vertex i moves only parameter i, and the last vertex (i == dims) stays at the
				// start. For example, params (1, 1) and deltas (0.5, 0.5) give (1.5, 1), (1, 1.5)
				// and (1, 1).
				p[i][j] = (i == j) ? (params[j] + deltas[j]) : params[j];
			}

			// Evaluate the simplex point
			y[i] = t.evaluate(p[i]);
		}

		optimize(p, y, dims, fractionalTol, paramTol, t);

		// Take zeroth result as parameters
		for(int j = 0; j < dims; j++) {
			// params is overwritten in place with vertex 0.
			params[j] = p[0][j];
		}
	}


	/**
	 *  Amoeba optimization passed multi-dimensional parameters with values
	 *  each paramTol is the simplex triangle length that signals termination
	 *	@param t is the target functional/functor
	 *	@param dims is the number of dimensions for the perturbation
	 *	@param fractionalTol is the fraction of size off the best point to terminate the optimization
	 *	@param paramTol is a list for matching the parameter used to terminate (i.e. inches or mm)
	 *	@param p are the simplex points in the optimization
	 *	@param y are the functional values at the simplex points
	 */
	/**
	 * Moves the best vertex to index 0, where the caller reads its result.
	 */
	private static void moveBestToFront(double[][] p, double[] y, int dims, int ilow) {
		double swap = y[0];
		y[0] = y[ilow];
		y[ilow] = swap;

		for(int i = 0; i < dims; i++) {

			swap = p[0][i];
			p[0][i] = p[ilow][i];
			p[ilow][i] = swap;
		}
	}

	@Override
	public void optimize(double[][] p, double[] y, int dims, double fractionalTol, double[] paramTol, MinimizationTarget t) throws Exception {

		log.debug("optimize: dims " + dims);

		int numEvaluations = 0;
		double rtol, ytry, ysave;

		// Holds the per-coordinate sum over all vertices. amotry updates it incrementally, and it
		// must be recomputed after a shrink.
		double[] paramSums = new double[dims];

		int points = dims + 1;

		calcParamSums(p, paramSums, dims);

		int numPasses = 0;
		while(true) {

			int ilow = 0, ihi, inextHigh;

			// ihi and inextHigh are seeded from the first two vertices so they start out
			// different.
			if (y[0] < y[1]) {
				ihi = 1;
				inextHigh = 0;
			} else {
				ihi = 0;
				inextHigh = 1;
			}

			for(int i = 0; i < points; i++) {
				// The <= makes ilow the last of several equal lowest values.
				if(y[i] <= y[ilow]) ilow = i;

				if(y[i] > y[ihi]) { 
					inextHigh = ihi;
					ihi = i;
				} else if(y[i] > y[inextHigh] && i != ihi) {
					inextHigh = i;
				}
			}

			// This is the relative spread of the values. For example, y high 1.02 and low 1.00
			// give 2 * 0.02 / 2.02, about 0.0198. TINY keeps the divisor nonzero when both values
			// are 0.
			rtol = 2.0 * Math.abs(y[ihi] - y[ilow]) / (Math.abs(y[ihi]) + Math.abs(y[ilow]) + TINY);

			if(rtol < fractionalTol) {
				log.debug("optimize: leave because relative size too small");
				moveBestToFront(p, y, dims, ilow);
				return;
			}

			// Converges when every coordinate of the worst and best vertices is within
			// paramTol[j]. paramTol needs at least dims entries.
			boolean tooBig = false;
			for(int j = 0; j < dims; j++) {
				if(Math.abs(p[ihi][j] - p[ilow][j]) > paramTol[j]) {
					tooBig = true;
					break;
				}
			}
			if(!tooBig) {
				log.debug("optimize: found solution after " + numEvaluations + " function evaluations");
				moveBestToFront(p, y, dims, ilow);
				return;
			}

			// Caps the counted evaluations at NMAX. Going over throws, leaving p and y at the last
			// simplex.
			if(numEvaluations >= NMAX) {
				log.debug("optimize: leave because too many iterations");
				throw new Exception("Too many iterations");
			}

			// This pre-counts the reflection and one follow-up. The else branch takes one back
			// when only the reflection ran.
			numEvaluations += 2;

			// A factor of -1 reflects the worst vertex through the centroid of the others.
			ytry = amotry(p, y, paramSums, dims, ihi, -1.0, t);

			if(ytry <= y[ilow]) {
				// The reflection beat the best vertex, so the next trial goes twice as far along
				// the same line.
				ytry = amotry(p, y, paramSums, dims, ihi, 2.0, t);
			} else if(ytry >= y[inextHigh]) {
				ysave = y[ihi];
				// The reflection is still no better than the second highest, so the next trial
				// contracts halfway toward the centroid.
				ytry = amotry(p, y, paramSums, dims, ihi, 0.5, t);

				if(ytry >= ysave) {
					for(int i = 0; i < points; i++) {
						if(i != ilow) {
							for(int j = 0; j < dims; j++) {
								// The contraction did not beat the old worst, so every vertex but
								// the best shrinks halfway toward it. paramSums is scratch here
								// and is recomputed after the loop.
								p[i][j] = paramSums[j] = 0.5 * (p[i][j] + p[ilow][j]);
							}
							y[i] = t.evaluate(paramSums);
						}
					}
					numEvaluations += dims;
					calcParamSums(p, paramSums, dims);
				}
			} else {
				numEvaluations--;
			}
			numPasses++;
		}
	}


	/**
	 * Compute the sum of all the verticies in the simplex for speed
	 * @param p is the simplex points to add
	 * @param paramSums receives the sum of each parameter over all points
	 * @param ndim is the number of dimensions
	 */
	void calcParamSums(double[][]p, double[] paramSums, int ndim) {

		int points = ndim + 1;

		double sum;
		for(int j = 0; j < ndim; j++) {

			sum = 0.0;
			for(int i = 0; i < points; i++) sum += p[i][j];
			paramSums[j] = sum;
		}
	}


	/**
	 * 	Find a better solution by extraplation through the high point
	 * 		
	 * @param p				the simplex points
	 * @param y				the function values at the simplex points
	 * @param paramSums		temporary holding area for constructing a summation
	 * @param ndim			the dimensionality of the problem (dims)
	 * @param ihi			index of the worst point in the data set
	 * @param factor		relative factor for extrapolation (reflection)
	 * @param t				the target functor
	 * @return				the function value at the trial point
	 */
	double amotry(double[][]p, double[] y, double[] paramSums, int ndim, int ihi, double factor, MinimizationTarget t) {

		double[] ptry = new double[ndim];

		// The trial is centroid * (1 - factor) + p[ihi] * factor. For example, worst (0, 0) with
		// others (2, 0) and (0, 2) gives sum (2, 2); factor -1 gives fac1 1 and fac2 2, so the
		// trial is (2, 2).
		double fac1 = (1.0 - factor) / ndim;
		double fac2 = fac1 - factor;

		double ytry;

		for(int j = 0; j < ndim; j++) {
			ptry[j] = paramSums[j] * fac1 - p[ihi][j] * fac2;
		}

		ytry = t.evaluate(ptry);

		// The worst vertex is replaced only when the trial improves on it. Adjusting the sums by
		// the difference avoids a full re-sum.
		if(ytry < y[ihi]) {

			y[ihi] = ytry;

			for(int j = 0; j < ndim; j++) {
				paramSums[j] += ptry[j] - p[ihi][j];
				p[ihi][j] = ptry[j];
			}
		}
		return ytry;

	}

	private static final double TINY = 1.0E-10;

	private static final int NMAX = 1000;
}
