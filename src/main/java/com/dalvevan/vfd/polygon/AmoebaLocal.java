package com.dalvevan.vfd.polygon;

import javax.ejb.Local;

/**
 *	Amoeba implements multi-dimensional minimization of a functional
 *	using the simplex algorithm.
 *
 */
@Local
public interface AmoebaLocal {

	/**
	 *	@param params are the starting parameters, replaced by the result
	 *	@param deltas are the perturbation for values used to compute a simplex starting point
	 *	@param dims is the number of dimensions for the perturbation
	 *	@param fractionalTol is the fraction of size off the best point to terminate the optimization
	 *	@param paramTol is a list for matching the parameter used to terminate (i.e. inches or mm)
	 *	@param t is the minimization target
	 */
	void optimize(
			double[] params, 
			double[] deltas,
			int dims,
			double fractionalTol, 
			double[] paramTol, 
			MinimizationTarget t) throws Exception;


	/**
	 *  Amoeba optimization pass multi-dimensional parameters with functional values
	 *  each paramTol is the simplex triangle length that signals termination
	 *	@param p are the simplex points
	 *	@param y are the functional values at the simplex points
	 *	@param dims is the number of dimensions for the perturbation
	 *	@param fractionalTol is the fraction of size off the best point to terminate the optimization
	 *	@param paramTol is the simplex triangle length that signals termination
	 *	@param t is the minimization functional/functor
	 */
	void optimize(double[][] p, double[] y, int dims, double fractionalTol, double[] paramTol, MinimizationTarget t) throws Exception;


	// -----------------------------------------------------------------------------------------
	//	Inner interface used to bind the objective function for the parameter search
	// -----------------------------------------------------------------------------------------

	public interface MinimizationTarget { 

		/**
		 * Lower values are better. The shrink step passes the optimizer's working array, so x must
		 * be read and not kept or modified. Each call gets dims values.
		 */
		public double evaluate(double[] x);
	}
}
